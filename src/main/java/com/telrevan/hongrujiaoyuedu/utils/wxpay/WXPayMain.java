/*
 * Sends a WeChat pay request built from the prepay id, nonce and signature the caller supplies.
 * The response is relayed as a "wxPayCallBack" broadcast carrying wxPayCode (the SDK error code)
 * and str (its message). This object goes along with the request as the event handler, and onResp
 * turns the answer into the broadcast.
 */
package com.telrevan.hongrujiaoyuedu.utils.wxpay;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：发起支付请求，把结果以 "wxPayCallBack" 广播发出（wxPayCode 0 为成功）
 */
public class WXPayMain implements IWXAPIEventHandler {
    private Context context;
    private IWXAPI api;

    public WXPayMain(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, null);
    }

    public void sendPayReq(String prepayId, String nonceStr, String sign) {
        PayReq req = new PayReq();
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        // The timestamp is in whole seconds; for example, 12345678 ms becomes "12345".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Receivers register for this action string and read the two extras below.
        Intent intent = new Intent("wxPayCallBack");
        intent.putExtra("wxPayCode", resp.errCode);
        intent.putExtra("str", resp.errStr);
        context.sendBroadcast(intent);
    }
}
