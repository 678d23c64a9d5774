/*
 * Behaves exactly like LinearLayout; only the XML constructor is declared, so its size comes from
 * the layout file.
 */
package com.telrevan.hongrujiaoyuedu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 按比例排列的LinearLayout；布局文件给出其尺寸
 */
public class RatioLinearLayout extends LinearLayout {

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
