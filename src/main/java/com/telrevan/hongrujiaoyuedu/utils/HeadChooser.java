/*
 * Shows a full-width drop-down under an anchor view with camera and album buttons. Both buttons
 * are wired to the caller's listener, which tells them apart by view id. The popup is kept in a
 * static field so DissmissWindow can close it later, for example from that listener.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telrevan.hongrujiaoyuedu.R;

/**
 * 选择头像来源（拍照/相册）的下拉弹窗
 */
public class HeadChooser {
    /**
     * Only the latest popup is held, so a second show without a dismiss replaces the reference.
     */
    private static PopupWindow popupWindow;

    public static void showPulldownWindow(Activity activity, View anchor, View.OnClickListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.head_chooser_popup, null);
        view.findViewById(R.id.camera).setOnClickListener(listener);
        view.findViewById(R.id.photo).setOnClickListener(listener);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable together with outside-touchable lets a tap outside close the
        // popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public static void DissmissWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
