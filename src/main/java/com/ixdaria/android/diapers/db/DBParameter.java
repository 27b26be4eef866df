/*
 * Holds the string names for four kinds of stored records: nurses, devices, patients and alarm
 * tunes. Each group opens with a snake_case record name followed by camelCase field names. Keeping
 * them in one class lets every reader and writer spell a key the same way.
 */
package com.ixdaria.android.diapers.db;

public class DBParameter {

    // 用户信息
    public static final String nurseInfo = "nurse_info";
    /**
     * These are compile-time constants, so their values are copied into the classes that use them.
     * A changed value takes effect only in classes that are rebuilt.
     */
    public static final String nurseId = "nurseId";
    public static final String nurseName = "nurseName";
    public static final String nurseNum = "nurseNum";
    public static final String nurseAge = "nurseAge";
    public static final String nurseSex = "nurseSex";
    public static final String nursePwd = "nursePwd";
    public static final String nurseAlarmMusicId = "nurseAlarmMusicId";
    public static final String nurseAlarmVolume = "nurseAlarmVolume";
    public static final String nurseAlarmPlay = "nurseAlarmPlay";
    public static final String nurseStatus = "nurseStatus";
    public static final String nurseLogin = "nurseLogin";
    //--------------------------------------------------------------------------------------
    // 设备信息
    public static final String deviceInformation = "device_information";
    public static final String deviceUserId = "deviceUserId";
    /**
     * The value ends in upper-case "ID", unlike its constant's name. Code that types the string by
     * hand instead of using the constant must match that case.
     */
    public static final String deviceId = "deviceID";
    public static final String deviceName = "deviceName";
    public static final String deviceMac = "deviceMac";
    public static final String deviceBatteryLevel = "deviceBatteryLevel";
    public static final String deviceSave = "deviceSave";
    public static final String deviceStatus = "deviceStatus";
    public static final String deviceAlarmStatus = "deviceAlarmStatus";
    public static final String deviceCurrentT = "deviceCurrentT";
    public static final String deviceCurrentH = "deviceCurrentH";
    public static final String deviceAlarmT = "deviceAlarmT";
    public static final String deviceAlarmH = "deviceAlarmH";
    //--------------------------------------------------------------------------------------
    // 病人信息
    public static final String patientInfo = "patient_info";
    public static final String patientId = "patientId";
    public static final String patientName = "patientName";
    public static final String patientNum = "patientNum";
    public static final String patientAge = "patientAge";
    public static final String patientSex = "patientSex";
    public static final String patientStatus = "patientStatus";
    public static final String patientUserId = "patientUserId";
    public static final String patientNurseId = "patientNurseId";
    // 用药过敏
    public static final String drugAllergyInfo = "drugAllergyInfo";
    /**
     * These patient fields use two prefixes, "patient" and the shorter "pat", and pathogeny has
     * none. Each value must be used exactly as written.
     */
    public static final String patientImg = "patientImg";
    public static final String patImgPath = "patImgPath";
    public static final String patDeviceMac = "patDeviceMac";
    public static final String patientAlarmStatus = "patientAlarmStatus";
    public static final String pathogeny = "pathogeny";
    //--------------------------------------------------------------------------------------
    // 报警音乐
    public static final String alarmMusic = "alarm_music";
    /**
     * This key is a different string from nurseAlarmMusicId above, even though both name an alarm
     * tune id.
     */
    public static final String alarmMusicId = "alarmMusicId";
    public static final String alarmMusicName = "alarmMusicName";
    public static final String alarmMusicFile = "alarmMusicFile";
}
