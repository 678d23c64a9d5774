// Stand-in for UMShareAPI of the UMeng share SDK (com.umeng.socialize), written for this project: no QQ or
// WeChat client is started here, so no activity result ever comes back for it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
