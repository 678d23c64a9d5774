// Stand-in for UMImage of the UMeng share SDK (com.umeng.socialize), written for this project: the picture
// of a share, which the stand-in ShareAction never sends.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
