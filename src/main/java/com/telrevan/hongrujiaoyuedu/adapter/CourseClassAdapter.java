/*
 * Shows the same rows as CourseListAdapter, but inflated from item_course_class, with one subject
 * name per cell.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.app.Activity;

import com.telrevan.hongrujiaoyuedu.R;

import java.util.List;

/**
 * Grid cells of subject names.
 */
public class CourseClassAdapter extends CourseListAdapter {

    public CourseClassAdapter(Activity context, List<String> data) {
        super(context, data, R.layout.item_course_class);
    }
}
