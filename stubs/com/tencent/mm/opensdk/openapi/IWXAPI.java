// Stand-in for IWXAPI of the WeChat open SDK (com.tencent.mm.opensdk), written for this project: the
// answer to a request goes to the handler given with it.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    void sendReq(PayReq req, IWXAPIEventHandler handler);
}
