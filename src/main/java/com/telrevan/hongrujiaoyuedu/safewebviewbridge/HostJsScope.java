package com.telrevan.hongrujiaoyuedu.safewebviewbridge;

/**
 * 注入网页的"HostApp"对象：这里的public static方法可由网页的JS调用（InjectedChromeClient）
 */
public class HostJsScope {
}
