package com.telrevan.hongrujiaoyuedu.adapter;

/**
 * Only the type of an unused field in ZiXunFragment.
 */
public class VPAdapter {
}
