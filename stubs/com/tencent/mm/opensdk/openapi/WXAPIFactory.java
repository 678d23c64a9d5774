// Stand-in for WXAPIFactory of the WeChat open SDK (com.tencent.mm.opensdk), written for this project: the
// payment service is not rebuilt and no WeChat client exists here, so every payment answers unpaid
// (ERR_COMM, -1), on the main thread.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return (req, handler) -> new Handler(Looper.getMainLooper()).post(() -> {
            BaseResp resp = new BaseResp();
            resp.errCode = -1;
            resp.errStr = "WeChat is not installed";
            handler.onResp(resp);
        });
    }
}
