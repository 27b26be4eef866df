/*
 * Holds one nurse's account and alarm preferences: name, number, password string, sex, age,
 * status, login flag, and the chosen alarm sound id, volume and play setting. Every field is a
 * boxed Integer or a String, so unset values are null rather than 0. Values are only stored and
 * returned, with no range or format check on any of them.
 */
package com.ixdaria.android.diapers.entity;

/**
 * 护工基本信息
 */
public class NurseInfo {
    /**
     * 护工ID
     */
    private Integer nurseId;

    /**
     * 护工姓名
     */
    private String nurseName;

    /**
     * 护工编号
     */
    private String nurseNum;

    /**
     * 护工密码
     */
    private String nursePwd;

    /**
     * 护工性别
     */
    private Integer nurseSex;

    /**
     * 护工年龄
     */
    private Integer nurseAge;

    /**
     * 护工状态
     */
    private Integer nurseStatus;

    /**
     * 护工登录状态
     */
    private Integer nurseLogin;

    /**
     * 报警声音ID
     */
    private Integer nurseAlarmMusicId;

    /**
     * 报警声音音量
     */
    private Integer nurseAlarmVolume;

    /**
     * 静默状态
     */
    private Integer nurseAlarmPlay;

    /**
     * Leaves every field null.
     */
    public NurseInfo() {
    }

    /**
     * Sets everything except nurseId, which stays null until setNurseId is called. nurseLogin is
     * taken as a primitive int and autoboxed, so unlike the other numeric arguments it cannot be
     * passed as null.
     */
    public NurseInfo(String nurseName, String nurseNum, String nursePwd, Integer nurseSex, Integer nurseAge, Integer nurseStatus, int nurseLogin, Integer nurseAlarmMusicId, Integer nurseAlarmVolume, Integer nurseAlarmPlay) {
        this.nurseName = nurseName;
        this.nurseNum = nurseNum;
        this.nursePwd = nursePwd;
        this.nurseSex = nurseSex;
        this.nurseAge = nurseAge;
        this.nurseStatus = nurseStatus;
        this.nurseLogin = nurseLogin;
        this.nurseAlarmMusicId = nurseAlarmMusicId;
        this.nurseAlarmVolume = nurseAlarmVolume;
        this.nurseAlarmPlay = nurseAlarmPlay;
    }
    /**
     * Null for objects built by either constructor until setNurseId runs.
     */
    public Integer getNurseId() {
        return nurseId;
    }

    public void setNurseId(Integer nurseId) {
        this.nurseId = nurseId;
    }

    public String getNurseName() {
        return nurseName;
    }

    public void setNurseName(String nurseName) {
        this.nurseName = nurseName;
    }

    public String getNurseNum() {
        return nurseNum;
    }

    public void setNurseNum(String nurseNum) {
        this.nurseNum = nurseNum;
    }

    public String getNursePwd() {
        return nursePwd;
    }

    public void setNursePwd(String nursePwd) {
        this.nursePwd = nursePwd;
    }

    public Integer getNurseSex() {
        return nurseSex;
    }

    public void setNurseSex(Integer nurseSex) {
        this.nurseSex = nurseSex;
    }

    public Integer getNurseAge() {
        return nurseAge;
    }

    public void setNurseAge(Integer nurseAge) {
        this.nurseAge = nurseAge;
    }

    public Integer getNurseStatus() {
        return nurseStatus;
    }

    public void setNurseStatus(Integer nurseStatus) {
        this.nurseStatus = nurseStatus;
    }

    public Integer getNurseLogin() {
        return nurseLogin;
    }

    public void setNurseLogin(Integer nurseLogin) {
        this.nurseLogin = nurseLogin;
    }

    public Integer getNurseAlarmMusicId() {
        return nurseAlarmMusicId;
    }

    public void setNurseAlarmMusicId(Integer nurseAlarmMusicId) {
        this.nurseAlarmMusicId = nurseAlarmMusicId;
    }

    public Integer getNurseAlarmVolume() {
        return nurseAlarmVolume;
    }

    /**
     * No bounds are applied to the volume, so whatever range the caller uses is stored unchanged.
     */
    public void setNurseAlarmVolume(Integer nurseAlarmVolume) {
        this.nurseAlarmVolume = nurseAlarmVolume;
    }

    /**
     * Returns the boxed value as stored, so it may be null. A caller testing it as an int must
     * guard against the unboxing failure.
     */
    public Integer getNurseAlarmPlay() {
        return nurseAlarmPlay;
    }

    public void setNurseAlarmPlay(Integer nurseAlarmPlay) {
        this.nurseAlarmPlay = nurseAlarmPlay;
    }

}
