/*
 * A single-line TextView that always reports itself focused, because marquee ellipsizing scrolls
 * only focused text. A repeat limit of -1 scrolls without end.
 */
package com.telrevan.hongrujiaoyuedu.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：总是视为获得焦点，过长的文字会滚动
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
