// Stand-in for PayReq of the WeChat open SDK (com.tencent.mm.opensdk), written for this project.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
