/*
 * Stand-in for the JPush client SDK (not served by any registry): the data-collection consent
 * switch, kept where JPushInterface reads it.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("auth", auth).apply();
    }
}
