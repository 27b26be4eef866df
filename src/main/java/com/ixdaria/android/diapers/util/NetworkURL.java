/*
 * Addresses of the care server and the chat bot. The server's base address is a setting, the
 * system property care.server, and points at this machine unless set.
 */
package com.ixdaria.android.diapers.util;

public class NetworkURL {
    public static final String Encoding = "UTF-8";
    // 连接超时 毫秒
    public static final int TimeoutTime = 10 * 1000;

    public static final String HttpURL = System.getProperty("care.server", "http://127.0.0.1:18090");

    public static final String LoginURL = HttpURL + "/nurse/login";
    public static final String getPatientToNurse = HttpURL + "/nurse/patients";
    public static final String patMateDeviceURL = HttpURL + "/nurse/patMateDevice";
    public static final String nurSetPatBedURL = HttpURL + "/nurse/setPatBed";
    public static final String nurSetPatImgURL = HttpURL + "/nurse/setPatImg";
    public static final String upPwdURL = HttpURL + "/nurse/setPwd";
    public static final String setAlarmURL = HttpURL + "/device/setAlarm";
    public static final String BotURL = HttpURL + "/bot/chat";
}
