// Stand-in for SHARE_MEDIA of the UMeng share SDK (com.umeng.socialize), written for this project: the
// platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QZONE,
    WEIXIN_CIRCLE
}
