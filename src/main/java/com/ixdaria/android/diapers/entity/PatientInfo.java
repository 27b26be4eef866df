/*
 * Holds one patient's record: owner and nurse ids, name, sex, age, cause, drug allergy text, image
 * name and path, status, bound device MAC string, number and alarm status. All fields are boxed
 * Integer or String, so anything not set is null. Three constructors fill different subsets of the
 * fields. None of them sets patientId, so it comes only from setPatientId.
 */
package com.ixdaria.android.diapers.entity;

/**
 * 患者基本信息
 */
public class PatientInfo {
    /**
     * 患者ID
     */
    private Integer patientId;
    /**
     * 所属用户ID
     */
    private Integer patientUserId;
    /**
     * 患者姓名
     */
    private String patientName;

    /**
     * 患者性别
     */
    private Integer patientSex;

    /**
     * 患者年龄
     */
    private Integer patientAge;

    /**
     * 所属护工
     */
    private Integer patientNurseId;

    /**
     * 病因
     */
    private String pathogeny;

    /**
     * 药物过敏信息
     */
    private String drugAllergyInfo;

    /**
     * 患者头像
     */
    private String patientImg;

    /**
     * 患者状态
     */
    private Integer patientStatus;

    /**
     * 绑定的设备MAC
     */
    private String patDeviceMac;

    /**
     * 用户编号
     */
    private String patientNum;

    /**
     * 报警状态
     */
    private Integer patientAlarmStatus;

    /**
     * 图片存储路径
     */
    private String patImgPath;

    /**
     * This short form sets only name, sex, age and alarm status, and the ids, MAC, image fields
     * and the rest stay null. patientAlarmStatus is a primitive int here and is autoboxed, so it
     * cannot be null, whereas the full constructor takes an Integer.
     */
    public PatientInfo(String patientName, Integer patientSex, Integer patientAge, int patientAlarmStatus) {
        this.patientName = patientName;
        this.patientSex = patientSex;
        this.patientAge = patientAge;
        this.patientAlarmStatus = patientAlarmStatus;
    }

    /**
     * Sets every field but patientId, in declaration order. Each boxed argument may be null and is
     * stored as is.
     */
    public PatientInfo(Integer patientUserId, String patientName, Integer patientSex, Integer patientAge, Integer patientNurseId, String pathogeny, String drugAllergyInfo, String patientImg, Integer patientStatus, String patDeviceMac, String patientNum, Integer patientAlarmStatus, String patImgPath) {
        this.patientUserId = patientUserId;
        this.patientName = patientName;
        this.patientSex = patientSex;
        this.patientAge = patientAge;
        this.patientNurseId = patientNurseId;
        this.pathogeny = pathogeny;
        this.drugAllergyInfo = drugAllergyInfo;
        this.patientImg = patientImg;
        this.patientStatus = patientStatus;
        this.patDeviceMac = patDeviceMac;
        this.patientNum = patientNum;
        this.patientAlarmStatus = patientAlarmStatus;
        this.patImgPath = patImgPath;
    }
    /**
     * Leaves every field null, including patientId.
     */
    public PatientInfo() {
    }
    /**
     * Null until setPatientId is called, since no constructor assigns it.
     */
    public Integer getPatientId() {
        return patientId;
    }

    public void setPatientId(Integer patientId) {
        this.patientId = patientId;
    }

    public Integer getPatientUserId() {
        return patientUserId;
    }

    public void setPatientUserId(Integer patientUserId) {
        this.patientUserId = patientUserId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public Integer getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(Integer patientSex) {
        this.patientSex = patientSex;
    }

    public Integer getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(Integer patientAge) {
        this.patientAge = patientAge;
    }

    public Integer getPatientNurseId() {
        return patientNurseId;
    }

    public void setPatientNurseId(Integer patientNurseId) {
        this.patientNurseId = patientNurseId;
    }

    public String getPathogeny() {
        return pathogeny;
    }

    public void setPathogeny(String pathogeny) {
        this.pathogeny = pathogeny;
    }

    public String getDrugAllergyInfo() {
        return drugAllergyInfo;
    }

    public void setDrugAllergyInfo(String drugAllergyInfo) {
        this.drugAllergyInfo = drugAllergyInfo;
    }

    public String getPatientImg() {
        return patientImg;
    }

    public void setPatientImg(String patientImg) {
        this.patientImg = patientImg;
    }

    public Integer getPatientStatus() {
        return patientStatus;
    }

    public void setPatientStatus(Integer patientStatus) {
        this.patientStatus = patientStatus;
    }

    /**
     * Returns the MAC string exactly as stored, with no normalisation of case or separators. Two
     * spellings of the same address therefore compare unequal as strings.
     */
    public String getPatDeviceMac() {
        return patDeviceMac;
    }

    public void setPatDeviceMac(String patDeviceMac) {
        this.patDeviceMac = patDeviceMac;
    }

    public String getPatientNum() {
        return patientNum;
    }

    public void setPatientNum(String patientNum) {
        this.patientNum = patientNum;
    }

    /**
     * May be null when the object came from the no-argument constructor or from the full
     * constructor without a value. Only the short constructor guarantees a non-null value.
     */
    public Integer getPatientAlarmStatus() {
        return patientAlarmStatus;
    }

    public void setPatientAlarmStatus(Integer patientAlarmStatus) {
        this.patientAlarmStatus = patientAlarmStatus;
    }

    /**
     * patImgPath is separate from patientImg. Each has its own setter, and neither is derived from
     * the other.
     */
    public String getPatImgPath() {
        return patImgPath;
    }

    public void setPatImgPath(String patImgPath) {
        this.patImgPath = patImgPath;
    }
}
