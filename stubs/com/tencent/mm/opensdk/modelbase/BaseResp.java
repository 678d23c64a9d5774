// Stand-in for BaseResp of the WeChat open SDK (com.tencent.mm.opensdk), written for this project.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
