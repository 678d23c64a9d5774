// Stand-in for IWXAPIEventHandler of the WeChat open SDK (com.tencent.mm.opensdk), written for this project.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
