/*
 * Builds request bodies for the server as hand-joined JSON text and keeps no state, so the methods
 * can be called in any order. The nurse, patient and device methods each wrap their arguments in
 * one flat object, quote every value as a JSON string (integer patient ids too) and end the text
 * with two CRLF pairs; the text a nurse types (account, password, device name, bed number) goes
 * through escapeJson. The chat-message methods instead build a "messages" array with no trailing
 * CRLF and pass every role and content through escapeJson.
 */
package com.ixdaria.android.diapers.util;

import com.ixdaria.android.diapers.entity.ErnieBotData;

import java.util.List;

/**
 * 发送Http请求的data格式转换类
 */
public class SendHttpData {
    /**
     * 使用账号密码登录
     *
     * @param account  账号
     * @param password 密码
     */
    public static String LoginData(String account, String password) {
        String re = "{" +
                "\"nurse_num\":\"" + escapeJson(account) + "\",\"nurse_pwd\":\"" + escapeJson(password) + "\"" +
                "}\r\n\r\n";
        return re;
    }

    /**
     * 修改密码
     *
     * @param account  账号
     * @param password 密码
     */
    public static String SetPwdData(String account, String password) {
        String re = "{" +
                "\"nurse_num\":\"" + escapeJson(account) + "\",\"nurse_pwd\":\"" + escapeJson(password) + "\"" +
                "}\r\n\r\n";
        return re;
    }


    /**
     * 获取病人列表
     *
     * @param account 账号
     */
    public static String GetPatientListData(String account) {
        String re = "{" +
                "\"nurse_num\":\"" + escapeJson(account) + "\"" +
                "}\r\n\r\n";
        return re;
    }


    /**
     * 设置警戒值
     */
    public static String SetAlarmData(String deviceMac, String alarmTem, String alarmHum) {
        // Colons are removed from the MAC, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null
        // deviceMac throws NullPointerException here, and the same holds in SetDeviceNameData and
        // PatMateDeviceData.
        String re = "{" +
                "\"dev_mac\":\"" + deviceMac.replace(":", "") + "\"," +
                "\"alarm_t\":\"" + alarmTem + "\"," +
                "\"alarm_h\":\"" + alarmHum + "\"" +
                "}\r\n\r\n";
        return re;
    }


    /**
     * 设置 device name
     */
    public static String SetDeviceNameData(String deviceMac, String deviceName) {
        String re = "{" +
                "\"dev_mac\":\"" + deviceMac.replace(":", "") + "\"," +
                "\"dev_name\":\"" + escapeJson(deviceName) + "\"" +
                "}\r\n\r\n";
        return re;
    }


    /**
     * 配对 设备与病人
     */
    public static String PatMateDeviceData(String deviceMac, String Account, int patId) {
        // patId is written inside quotes, so 5 is sent as "pat_id":"5", not as a JSON number.
        String re = "{" +
                "\"nurse_num\":\"" + escapeJson(Account) + "\",\"pat_id\":\"" + patId + "\",\"dev_mac\":\"" + deviceMac.replace(":", "") + "\"" +
                "}\r\n\r\n";
        return re;
    }

    /**
     * 设置病人的头像
     */
    public static String SetPatImgData(String Account, int patId, String imgPath) {
        String re = "{" +
                "\"nurse_num\":\"" + escapeJson(Account) + "\",\"pat_id\":\"" + patId + "\",\"img_path\":\"" + imgPath + "\"" +
                "}\r\n\r\n";
        return re;
    }


    /**
     * 设置病床码
     */
    public static String SetPatBedData(String Account, int patId, String bedNumber) {
        String re = "{" +
                "\"nurse_num\":\"" + escapeJson(Account) + "\",\"pat_id\":\"" + patId + "\",\"bed_number\":\"" + escapeJson(bedNumber) + "\"" +
                "}\r\n\r\n";
        return re;
    }

    /**
     * 请求 ERNIE bot 人工智能
     */
    public static String ERNIEBotData(String msg) {
        // The single message always has role "user", and its text goes through escapeJson, so
        // quotes or line breaks in the user's text stay inside the content string; a null msg is
        // sent as the text null.
        String re = "{" +
                "\"messages\":" +
                "[" +
                "{\"role\":\"user\",\"content\":\"" + escapeJson(msg) + "\"}" +
                "]" +
                "}";
        return re;
    }


    /**
     * Turns a conversation history into a "messages" array in list order; it returns null rather
     * than an empty array when the list is null or has no items.
     */
    public static String ERNIEBotDataTwo(List<ErnieBotData> msg) {
        String re = "{\"messages\":[";

        int len = msg != null ? msg.size() : 0;

        if (msg != null && len > 0) {
            for (int i = 0; i < len; i++) {
                ErnieBotData ebd = msg.get(i);
                // Null entries are skipped and add nothing to the array.
                if (ebd != null) {
                    // The comma is left off only for the element at the final index, so two items
                    // give [{...},{...}].
                    if (len - 1 == i) {
                        // 最后一个元素
                        re += "{\"role\":\"" + escapeJson(ebd.getEbdRole()) + "\",\"content\":\"" + escapeJson(ebd.getEbdContent()) + "\"}";
                    } else {
                        re += "{\"role\":\"" + escapeJson(ebd.getEbdRole()) + "\",\"content\":\"" + escapeJson(ebd.getEbdContent()) + "\"},";
                    }
                }

            }
            // A null last entry leaves the comma of the one before it, which is dropped here.
            if (re.endsWith(",")) {
                re = re.substring(0, re.length() - 1);
            }
            // The array and object are closed only on the non-empty path, which is the only path
            // that returns text.
            re += "]}";
        } else {
            re = null;
        }

        return re;
    }

    // 转义 JSON 字符串中的特殊字符（null 仍输出为 "null"）
    private static String escapeJson(Object value) {
        // String.valueOf accepts any object, so role and content values are converted to text
        // before escaping.
        String s = String.valueOf(value);
        // The input length is a lower bound for the capacity, because escaping only ever lengthens
        // the text.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        // Every character from 0x20 upward, including non-ASCII text such as
                        // Chinese, is copied unchanged.
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
