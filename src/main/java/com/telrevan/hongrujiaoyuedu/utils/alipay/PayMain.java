/*
 * Builds an order string and runs the Alipay PayTask on a new thread. The raw result goes to the
 * CallBack handler, which hands it over on the main thread.
 */
package com.telrevan.hongrujiaoyuedu.utils.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单信息，在子线程调起支付，结果交给 CallBack
 */
public class PayMain {
    private Activity activity;
    private CallBack callBack;
    private String notifyUrl;

    public PayMain(Activity activity, CallBack callBack, String notifyUrl) {
        this.activity = activity;
        this.callBack = callBack;
        this.notifyUrl = notifyUrl;
    }

    public void Pay(String money, String orderNo) {
        final String orderInfo = getOrderInfo(money, orderNo);
        new Thread(() -> {
            String result = new PayTask(activity).pay(orderInfo, true);
            // SDK_PAY_FLAG is the only code that CallBack.handleMessage turns into a PayResult.
            callBack.obtainMessage(CallBack.SDK_PAY_FLAG, result).sendToTarget();
        }).start();
    }

    /**
     * Each value is wrapped in double quotes and the pairs are joined by &. For money "9.90" and
     * order "A1", the string starts out_trade_no="A1" and carries total_fee="9.90".
     */
    private String getOrderInfo(String money, String orderNo) {
        return "out_trade_no=\"" + orderNo + "\""
                + "&subject=\"购买课程\""
                + "&body=\"购买课程\""
                + "&total_fee=\"" + money + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }
}
