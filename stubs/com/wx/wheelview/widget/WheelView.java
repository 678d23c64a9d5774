// Stand-in for WheelView of the WheelView library (com.wx.wheelview), written for this project: a list
// wheelSize rows high whose middle row holds the current item (shown larger); a tap on a row, or the row
// nearest the middle when a scroll stops, becomes the current item.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView {
    public static final int ITEM_HEIGHT_DP = 40;
    private final int itemHeight;
    private ArrayWheelAdapter adapter;
    private List<String> data = new ArrayList<>();
    private int wheelSize;
    private boolean loop;
    private WheelViewStyle style = new WheelViewStyle();
    private int currentItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setClipToPadding(false);
        setWheelSize(3);
        setOnItemClickListener((parent, view, position, id) -> toMiddle(position));
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    toMiddle(currentItem);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                selectMiddle();
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelData(List<String> data) {
        this.data = data;
        adapter.setData(data);
        toFirstItem();
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        int padding = itemHeight * (wheelSize / 2);
        setPadding(0, padding, 0, padding);
        toMiddle(currentItem);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        adapter.setLoop(loop);
        toFirstItem();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
    }

    public int getCurrentPosition() {
        return data.isEmpty() ? 0 : currentItem % data.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * wheelSize, MeasureSpec.EXACTLY));
    }

    private void toFirstItem() {
        currentItem = loop ? data.size() * ArrayWheelAdapter.LOOP_REPEAT / 2 : 0;
        toMiddle(currentItem);
    }

    // puts the row at the top of the padding, the middle of the wheel (the list padding is only known once measured)
    private void toMiddle(int position) {
        setSelectionFromTop(position, getPaddingTop() - getListPaddingTop());
    }

    // the row nearest the middle becomes current and is drawn larger
    private void selectMiddle() {
        int middle = getHeight() / 2;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < nearest) {
                nearest = distance;
                currentItem = getFirstVisiblePosition() + i;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            boolean current = getFirstVisiblePosition() + i == currentItem;
            View child = getChildAt(i);
            child.setScaleX(current ? style.selectedTextZoom : 1f);
            child.setScaleY(current ? style.selectedTextZoom : 1f);
            child.setAlpha(current ? 1f : 0.5f);
        }
    }

    public static class WheelViewStyle {
        public int backgroundColor;
        public float selectedTextZoom = 1f;
    }
}
