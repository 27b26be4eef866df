/*
 * Reads the care server's JSON replies, the chat bot's reply and the pushed alarm messages. Every
 * reply carries an int "code"; a reply that is not JSON or lacks what a method needs gives null
 * (or -1 where the method returns an int). The server sends device MACs without colons, as the
 * app sends them; they are given back in the colon form the local database keeps.
 */
package com.ixdaria.android.diapers.util;

import com.ixdaria.android.diapers.entity.NurseInfo;
import com.ixdaria.android.diapers.entity.PatientInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ParseHttpData {

    // 登录：成功返回护士信息，失败返回null
    public static NurseInfo ParseLogin(String re) {
        try {
            JSONObject jo = new JSONObject(re);
            if (jo.getInt("code") != 0) {
                return null;
            }
            JSONObject n = jo.getJSONObject("nurse");
            // 新登录的护士：铃声1，报警提示开启
            return new NurseInfo(n.getString("nurse_name"), n.getString("nurse_num"), n.getString("nurse_pwd"),
                    n.getInt("nurse_sex"), n.getInt("nurse_age"), n.getInt("nurse_status"), 1, 0, null, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 护士的病人列表
    public static List<PatientInfo> ParsePatientList(String re) {
        try {
            JSONObject jo = new JSONObject(re);
            if (jo.getInt("code") != 0) {
                return null;
            }
            JSONArray ja = jo.getJSONArray("patients");
            List<PatientInfo> list = new ArrayList<PatientInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject p = ja.getJSONObject(i);
                list.add(new PatientInfo(p.getInt("pat_id"), p.getString("pat_name"), p.getInt("pat_sex"),
                        p.getInt("pat_age"), null, p.optString("pathogeny"), p.optString("drug_allergy"),
                        p.optString("pat_img"), p.getInt("pat_status"), macWithColons(p.optString("dev_mac")),
                        p.optString("bed_number"), p.optInt("alarm_status"), p.optString("img_path")));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 绑定设备：{结果码, 报警温度, 报警湿度}
    public static String[] ParsePatMateDevice(String re) {
        try {
            JSONObject jo = new JSONObject(re);
            return new String[]{"" + jo.getInt("code"), jo.optString("alarm_t", "0"), jo.optString("alarm_h", "0")};
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 设置床号：0成功
    public static int ParseSetPatBed(String re) {
        return code(re);
    }

    // 上传头像：0成功
    public static int ParseSetPatImg(String re) {
        return code(re);
    }

    // 修改密码：0成功
    public static int ParseUpPwd(String re) {
        return code(re);
    }

    // 设置报警值：1成功
    public static int ParseSetAlarm(String re) {
        return code(re);
    }

    // 人工智能回复的文字
    public static String ParseERNIEBotData(String re) {
        try {
            return new JSONObject(re).getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 推送的报警：{类型, 病人ID, 设备MAC, 温度, 湿度, 报警状态}
    public static String[] ParseSystemAlarmData(String message) {
        try {
            JSONObject jo = new JSONObject(message);
            return new String[]{jo.getString("type"), "" + jo.getInt("pat_id"), macWithColons(jo.getString("dev_mac")),
                    "" + jo.getDouble("tem"), "" + jo.getInt("hum"), "" + jo.getInt("alarm_status")};
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int code(String re) {
        try {
            return new JSONObject(re).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    // "AABBCCDDEEFF" -> "AA:BB:CC:DD:EE:FF"
    private static String macWithColons(String mac) {
        if (mac == null || mac.length() != 12) {
            return mac;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            sb.append(i > 0 ? ":" : "").append(mac, i, i + 2);
        }
        return sb.toString();
    }
}
