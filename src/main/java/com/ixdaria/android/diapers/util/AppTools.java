/*
 * The state the screens share: the database helper, the logged-in nurse, the chosen alarm tune,
 * the device and patient a screen hands to the next, the push registration id, the Bluetooth
 * objects and the MACs of the connected devices.
 */
package com.ixdaria.android.diapers.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.AlarmMusic;
import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.entity.NurseInfo;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.service.BluetoothService;

import java.util.List;

public class AppTools {
    public static DBOpenHelper mDBOpenHelper;
    // 当前登录的护士
    public static NurseInfo mNurseInfo;
    // 当前报警铃声
    public static AlarmMusic mAlarmMusic;
    // 当前查看的设备
    public static DeviceInformation device;
    // 当前查看的病人
    public static PatientInfo patientInfo;
    // 极光推送注册ID
    public static String RegistrationId;

    public static BluetoothManager mBluetoothManager;
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothService mBluetoothService;
    // 当前设备连接状态 0:未连接 1:连接中 2:已连接
    public static int connect_status = 0;
    // 已连接设备的MAC
    public static List<String> de_list;
    // 语音合成的发音人
    public static String baiduTTSId = "0";
}
