// Stand-in for JPushInterface of the JPush SDK (cn.jpush.android.api), written for this project: the push
// service is not rebuilt here; it keeps the device's tags it is given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static Set<String> tags = new HashSet<>();

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = new HashSet<>(tags);
    }

    public static Set<String> getTags() {
        return tags;
    }
}
