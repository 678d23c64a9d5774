// Stand-in for PayTask of the Alipay SDK (com.alipay.sdk.app), written for this project: the payment service
// is not rebuilt here, so every payment answers unpaid (6001: the payment was not completed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
