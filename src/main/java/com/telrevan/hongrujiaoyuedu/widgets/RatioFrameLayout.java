/*
 * Behaves exactly like FrameLayout; only the XML constructor is declared, so its size comes from
 * the layout file.
 */
package com.telrevan.hongrujiaoyuedu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按比例排列的FrameLayout；布局文件给出其尺寸
 */
public class RatioFrameLayout extends FrameLayout {

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
