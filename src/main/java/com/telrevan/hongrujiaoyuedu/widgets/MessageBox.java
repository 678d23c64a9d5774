/*
 * Wraps an AlertDialog.Builder so the title, message and two buttons can be set in one chain and
 * then shown. Button listeners get this MessageBox rather than the dialog interface. dismiss needs
 * show to have been called first, since only show sets the dialog field.
 */
package com.telrevan.hongrujiaoyuedu.widgets;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框，可链式设置标题、内容和两个按钮
 */
public class MessageBox {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public MessageBox(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public MessageBox setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public MessageBox setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MessageBox setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public MessageBox setButton1(String text, final onClickListener listener) {
        // Inside the lambda, this is the enclosing MessageBox, not the click handler.
        builder.setPositiveButton(text, (d, which) -> listener.onClick(this));
        return this;
    }

    public MessageBox setButton2(String text, final onClickListener listener) {
        builder.setNegativeButton(text, (d, which) -> listener.onClick(this));
        return this;
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface onClickListener {
        void onClick(MessageBox msgbox);
    }
}
