/*
 * Stand-in for the JPush client SDK (not served by any registry), a push service that can't be
 * had here. init gives the phone a registration id and, as the push service does once it is
 * connected, broadcasts cn.jpush.android.intent.CONNECTION to the app. setAlias keeps the alias
 * and answers through its callback on the main thread; pushed messages reach the app as the
 * cn.jpush.android.intent.MESSAGE_RECEIVED broadcasts its host sends.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void requestPermission(Context context) {
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.getBoolean("auth", false)) {
            return;
        }
        if (sp.getString("registration_id", null) == null) {
            sp.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
        Intent intent = new Intent("cn.jpush.android.intent.CONNECTION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.CONNECTION_CHANGE", true);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        // 6002 is the push service's "not connected" answer
        int code = getRegistrationID(context).isEmpty() ? 6002 : 0;
        if (code == 0 && alias != null) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, alias, tags));
        }
    }
}
