/*
 * The keys a deployment is given for the speech services, and the recognizer's start parameters.
 * The keys are placeholders: none is issued to this project.
 */
package com.ixdaria.android.diapers.util;

import java.util.HashMap;
import java.util.Map;

public class AuthUtil {
    private static final String APP_ID = "";
    private static final String API_KEY = "";
    private static final String SECRET_KEY = "";

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAk() {
        return API_KEY;
    }

    public static String getSk() {
        return SECRET_KEY;
    }

    // 识别开始参数
    public static Map<String, Object> getParam() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", APP_ID);
        params.put("key", API_KEY);
        params.put("secret", SECRET_KEY);
        return params;
    }
}
