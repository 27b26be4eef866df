/*
 * Carries one device's identity, owner id, alarm thresholds, current temperature and humidity
 * readings, status flags, signal strength, battery and connection type as a mutable bean.
 * Temperatures are Double and humidity Integer, boxed so they can be null, while deviceId, rssi,
 * battery, deviceSave and connectType are primitives that default to 0. Values are only stored and
 * returned. No method compares current readings with the alarm thresholds or checks any range.
 */
package com.ixdaria.android.diapers.entity;

/**
 * 设备基本信息
 */
public class DeviceInformation {
    /**
     * 设备ID
     */
    private int deviceId;
    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备MAC
     */
    private String deviceMac;

    /**
     * 设备所属护工/用户ID
     */
    private Integer deviceUserId;

    /**
     * 报警温度
     */
    private Double deviceAlarmT;

    /**
     * 报警湿度
     */
    private Integer deviceAlarmH;

    /**
     * 当前温度
     */
    private Double deviceCurrentT;

    /**
     * 当前湿度
     */
    private Integer deviceCurrentH;

    /**
     * 设备状态
     */
    private Integer deviceStatus;

    /**
     * 设备报警状态
     */
    private Integer deviceAlarmStatus;

    /**
     * A plain int with no javadoc, set through the full constructor or setDeviceSave. It is 0 when
     * the object is built with the no-argument constructor.
     */
    private int deviceSave;

    /**
     * 设备信号强度
     */
    private int rssi;

    /**
     * 设备电量
     */
    private int battery;

    /**
     * 此设备的连接方式
     */
    private int connectType;

    /**
     * Leaves every boxed field null and every int field 0.
     */
    public DeviceInformation() {
    }

    /**
     * The parameter list ends with rssi, battery, deviceSave, connectType, which differs from both
     * the assignment order below and the field declaration order. Callers must match arguments to
     * this signature, not to field order. Because all four are int, a swapped argument still
     * compiles and silently stores the wrong value.
     */
    public DeviceInformation(int deviceId, String deviceName, String deviceMac, Integer deviceUserId, Double deviceAlarmT, Integer deviceAlarmH, Double deviceCurrentT, Integer deviceCurrentH, Integer deviceStatus, Integer deviceAlarmStatus, int rssi,int battery,int deviceSave,int connectType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.deviceUserId = deviceUserId;
        this.deviceAlarmT = deviceAlarmT;
        this.deviceAlarmH = deviceAlarmH;
        this.deviceCurrentT = deviceCurrentT;
        this.deviceCurrentH = deviceCurrentH;
        this.deviceStatus = deviceStatus;
        this.deviceAlarmStatus = deviceAlarmStatus;
        this.deviceSave = deviceSave;
        this.rssi = rssi;
        this.battery=battery;
        this.connectType=connectType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public Integer getDeviceUserId() {
        return deviceUserId;
    }

    public void setDeviceUserId(Integer deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    /**
     * Returns null when no threshold was set, and a caller unboxing it to double would then throw
     * NullPointerException.
     */
    public Double getDeviceAlarmT() {
        return deviceAlarmT;
    }

    public void setDeviceAlarmT(Double deviceAlarmT) {
        this.deviceAlarmT = deviceAlarmT;
    }

    public Integer getDeviceAlarmH() {
        return deviceAlarmH;
    }

    public void setDeviceAlarmH(Integer deviceAlarmH) {
        this.deviceAlarmH = deviceAlarmH;
    }

    public Double getDeviceCurrentT() {
        return deviceCurrentT;
    }

    public void setDeviceCurrentT(Double deviceCurrentT) {
        this.deviceCurrentT = deviceCurrentT;
    }

    /**
     * Humidity is kept as a whole-number Integer, unlike the Double temperatures, so fractional
     * humidity cannot be stored.
     */
    public Integer getDeviceCurrentH() {
        return deviceCurrentH;
    }

    public void setDeviceCurrentH(Integer deviceCurrentH) {
        this.deviceCurrentH = deviceCurrentH;
    }

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public Integer getDeviceAlarmStatus() {
        return deviceAlarmStatus;
    }

    public void setDeviceAlarmStatus(Integer deviceAlarmStatus) {
        this.deviceAlarmStatus = deviceAlarmStatus;
    }

    public int getDeviceSave() {
        return deviceSave;
    }

    public void setDeviceSave(int deviceSave) {
        this.deviceSave = deviceSave;
    }

    /**
     * Stored as given with no range check, so its sign and scale are whatever the caller supplied.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }
}
