/*
 * Shows short error and warning toasts styled by the Toasty library; the text and context are
 * passed straight through.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastyUtils {

    public static void showErrorToasty(Context context, String text) {
        Toasty.error(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showWarningToasty(Context context, String text) {
        Toasty.warning(context, text, Toast.LENGTH_SHORT).show();
    }
}
