/*
 * Keeps the app's local SQLite store of devices, nurses, patients and alarm sounds, and maps each
 * table row to and from its entity object. The framework calls onCreate to build the four tables
 * and seed nine alarm sounds, or onUpgrade to drop and rebuild them. Every other method is a
 * self-contained call: it gets the shared database handle from the helper, runs one insert, query,
 * update or delete, then frees SQLite memory and closes the handle, so nothing stays open between
 * calls. Patients link to nurses through patientNurseId and to devices through the device MAC, and
 * devices point back to a patient through deviceUserId.
 */
package com.ixdaria.android.diapers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdaria.android.diapers.entity.AlarmMusic;
import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.entity.NurseInfo;
import com.ixdaria.android.diapers.entity.PatientInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据处理
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper{
    /**
     * Refers to the helper itself, so calls through mDB and calls through this reach the same
     * cached database handle.
     */
    private DBOpenHelper mDB = this;
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which erases all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "SmartDiapers.db";

    /**
     * The cursor factory is null, so queries use the framework's default cursors.
     */
    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not yet exist; later schema changes only take effect
     * through a version bump and onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 设备信息列表
        String device_sql = "CREATE TABLE device_information(deviceID integer primary key autoincrement, deviceName VARCHAR(50), " +
                "deviceMac VARCHAR(50),deviceUserId integer,deviceAlarmT double,deviceAlarmH integer,deviceCurrentT double," +
                "deviceCurrentH integer,deviceStatus integer,deviceBatteryLevel integer,deviceAlarmStatus integer," +
                "deviceSave integer)";
        // Temperature columns are declared double and humidity columns integer, which matches the
        // getDouble and getInt reads used when the rows are mapped back.
        db.execSQL(device_sql);
        // 护士信息列表
        String nurse_sql = "CREATE TABLE nurse_info(nurseId integer primary key autoincrement, nurseName VARCHAR(50), " +
                "nurseNum VARCHAR(50),nursePwd VARCHAR(50),nurseSex integer,nurseAge integer,nurseLogin integer," +
                "nurseAlarmMusicId integer,nurseAlarmVolume integer,nurseAlarmPlay integer,nurseStatus integer)";
        db.execSQL(nurse_sql);
        // 病人信息列表
        String patient_sql = "CREATE TABLE patient_info(patientId integer primary key autoincrement, patientUserId integer,patientName VARCHAR(50), " +
                "patientSex integer,patientAge integer,patientNurseId integer,pathogeny VARCHAR(500),drugAllergyInfo VARCHAR(500)," +
                "patientImg VARCHAR(500),patImgPath VARCHAR(500),patDeviceMac VARCHAR(50),patientNum VARCHAR(100)," +
                "patientAlarmStatus integer,patientStatus integer)";
        db.execSQL(patient_sql);
        // 提示音乐列表
        String AlarmMusic_sql = "CREATE TABLE alarm_music(alarmMusicId integer primary key autoincrement, alarmMusicName VARCHAR(100)," +
                "alarmMusicFile VARCHAR(300))";
        db.execSQL(AlarmMusic_sql);

        // The seed rows give explicit ids 0 to 8, so with AUTOINCREMENT the first sound added
        // later through insertAlarmMusic gets id 9.
        db.execSQL("insert into alarm_music values(0,'1','alarm1.mp3')");
        db.execSQL("insert into alarm_music values(1,'2','alarm2.mp3')");
        db.execSQL("insert into alarm_music values(2,'3','alarm3.mp3')");
        db.execSQL("insert into alarm_music values(3,'4','alarm4.mp3')");
        db.execSQL("insert into alarm_music values(4,'5','alarm5.mp3')");
        db.execSQL("insert into alarm_music values(5,'6','alarm6.mp3')");
        db.execSQL("insert into alarm_music values(6,'7','alarm7.mp3')");
        db.execSQL("insert into alarm_music values(7,'8','alarm8.mp3')");
        db.execSQL("insert into alarm_music values(8,'9','alarm9.mp3')");
    }

    /**
     * Data is not migrated: every table is dropped, whatever the old and new versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS device_information");
        db.execSQL("DROP TABLE IF EXISTS nurse_info");
        db.execSQL("DROP TABLE IF EXISTS patient_info");
        db.execSQL("DROP TABLE IF EXISTS alarm_music");

        // Rebuilding through onCreate also restores the nine seeded alarm sounds.
        onCreate(db);
    }

    // 设备信息接口
    // 添加设备
    public long insertDeviceInfo(DeviceInformation device) {

        // deviceID is not put, so SQLite assigns it; the id of the new row is the return value, or
        // -1 if the insert fails.
        SQLiteDatabase db = mDB.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("deviceName", device.getDeviceName());
        cv.put("deviceMac", device.getDeviceMac());
        cv.put("deviceUserId", device.getDeviceUserId());
        cv.put("deviceAlarmT", device.getDeviceAlarmT());
        cv.put("deviceAlarmH", device.getDeviceAlarmH());
        cv.put("deviceCurrentT", device.getDeviceCurrentT());
        cv.put("deviceCurrentH", device.getDeviceCurrentH());
        cv.put("deviceStatus", device.getDeviceStatus());
        cv.put("deviceAlarmStatus",device.getDeviceAlarmStatus());
        cv.put("deviceBatteryLevel", device.getBattery());
        // Newly inserted devices are always marked saved with 1, whatever value the passed object
        // holds.
        cv.put("deviceSave", 1);

        long re = db.insert("device_information", null, cv);

        // Memory is released and the handle closed after each operation, so the next call opens
        // the database again.
        SQLiteDatabase.releaseMemory();
        db.close();
        return re;
    }
    // 查询全部设备
    public List<DeviceInformation> queryAllDeviceInfo() {
        // Returns an empty list when the table has no rows; the list is never null.
        List<DeviceInformation> list = new ArrayList<DeviceInformation>();
        String sql = "select * from device_information";
        DeviceInformation device;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            device = new DeviceInformation();
            device.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceID")));
            device.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
            device.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
            device.setDeviceUserId(cursor.getInt(cursor.getColumnIndex("deviceUserId")));
            device.setDeviceAlarmT(cursor.getDouble(cursor.getColumnIndex("deviceAlarmT")));
            device.setDeviceAlarmH(cursor.getInt(cursor.getColumnIndex("deviceAlarmH")));
            device.setDeviceCurrentT(cursor.getDouble(cursor.getColumnIndex("deviceCurrentT")));
            device.setDeviceCurrentH(cursor.getInt(cursor.getColumnIndex("deviceCurrentH")));
            device.setDeviceStatus(cursor.getInt(cursor.getColumnIndex("deviceStatus")));
            device.setDeviceAlarmStatus(cursor.getInt(cursor.getColumnIndex("deviceAlarmStatus")));
            device.setBattery(cursor.getInt(cursor.getColumnIndex("deviceBatteryLevel")));
            device.setDeviceSave(cursor.getInt(cursor.getColumnIndex("deviceSave")));
            // connectType is not a table column, so every device read from the database gets 0
            // here.
            device.setConnectType(0);
            list.add(device);
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return list;
    }
    // 根据id查询设备
    public DeviceInformation queryDeviceById(int deviceID) {
        // The id is passed as a bound argument, so 7 becomes the string "7" and SQLite compares it
        // against the integer column.
        String sql = "select * from device_information where deviceID =?";
        String[] str = {"" + deviceID};
        DeviceInformation device=null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        // Only the first row is read; null is returned when no row matches.
        if (cursor.moveToNext()) {
            device = new DeviceInformation();
            device.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceID")));
            device.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
            device.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
            device.setDeviceUserId(cursor.getInt(cursor.getColumnIndex("deviceUserId")));
            device.setDeviceAlarmT(cursor.getDouble(cursor.getColumnIndex("deviceAlarmT")));
            device.setDeviceAlarmH(cursor.getInt(cursor.getColumnIndex("deviceAlarmH")));
            device.setDeviceCurrentT(cursor.getDouble(cursor.getColumnIndex("deviceCurrentT")));
            device.setDeviceCurrentH(cursor.getInt(cursor.getColumnIndex("deviceCurrentH")));
            device.setDeviceStatus(cursor.getInt(cursor.getColumnIndex("deviceStatus")));
            device.setDeviceAlarmStatus(cursor.getInt(cursor.getColumnIndex("deviceAlarmStatus")));
            device.setBattery(cursor.getInt(cursor.getColumnIndex("deviceBatteryLevel")));
            device.setDeviceSave(cursor.getInt(cursor.getColumnIndex("deviceSave")));
            device.setConnectType(0);
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return device;
    }
    // 根据mac查询设备个数
    public int queryIntByMac(String mac) {
        // The result is a flag, not a count: 1 if at least one row has this MAC, else 0, even when
        // several rows share the MAC.
        String sql = "select * from device_information where deviceMac =?";
        String[] str = {mac};
        int num=0;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            num=1;
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return num;
    }
    // 根据mac查询设备
    public DeviceInformation queryDeviceByMac(String mac) {
        // If several devices share a MAC, only the first row returned is mapped.
        String sql = "select * from device_information where deviceMac =?";
        String[] str = {mac};
        DeviceInformation device=null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            device = new DeviceInformation();
            device.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceID")));
            device.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
            device.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
            device.setDeviceUserId(cursor.getInt(cursor.getColumnIndex("deviceUserId")));
            device.setDeviceAlarmT(cursor.getDouble(cursor.getColumnIndex("deviceAlarmT")));
            device.setDeviceAlarmH(cursor.getInt(cursor.getColumnIndex("deviceAlarmH")));
            device.setDeviceCurrentT(cursor.getDouble(cursor.getColumnIndex("deviceCurrentT")));
            device.setDeviceCurrentH(cursor.getInt(cursor.getColumnIndex("deviceCurrentH")));
            device.setDeviceStatus(cursor.getInt(cursor.getColumnIndex("deviceStatus")));
            device.setDeviceAlarmStatus(cursor.getInt(cursor.getColumnIndex("deviceAlarmStatus")));
            device.setBattery(cursor.getInt(cursor.getColumnIndex("deviceBatteryLevel")));
            device.setDeviceSave(cursor.getInt(cursor.getColumnIndex("deviceSave")));
            device.setConnectType(0);
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return device;
    }
    // 更新设备
    public long upDeviceInformation(DeviceInformation device) {
        // Returns -1 for a null device; otherwise it returns the number of rows changed, which is
        // 0 when no row has that id.
        long s=-1;
        if (device != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // deviceName and deviceMac are not written, so a full update cannot rename a device or
            // change its MAC.
            cv.put("deviceUserId", device.getDeviceUserId());
            cv.put("deviceAlarmT", device.getDeviceAlarmT());
            cv.put("deviceAlarmH", device.getDeviceAlarmH());
            cv.put("deviceCurrentT", device.getDeviceCurrentT());
            cv.put("deviceCurrentH", device.getDeviceCurrentH());
            cv.put("deviceStatus", device.getDeviceStatus());
            cv.put("deviceAlarmStatus", device.getDeviceAlarmStatus());
            cv.put("deviceBatteryLevel", device.getBattery());
            cv.put("deviceSave", device.getDeviceSave());
            // The id is joined into the where clause as text, so device id 5 gives "deviceID = 5".
            s = db.update("device_information", cv, "deviceID = " + device.getDeviceId(), null);

            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 根据mac进行更新
    public long upDeviceByMac(String mac, Integer patientId){
        // Only the patient link changes; a null patientId is stored as SQL NULL, and every row
        // with this MAC is updated.
        long s=-1;
        if (mac != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("deviceUserId", patientId);
            s = db.update("device_information", cv, "deviceMac = ?", new String[]{mac});

            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 更新设备信息
    // int index 0:deviceName 1：deviceSave 2：deviceUserId 3：温度、湿度 4：电池 5：报警阀值
    public long updateDeviceInfo(int deviceId, int index, String name , int num, double tem) {
        // Return codes: -2 when deviceId is negative, index is not 0 to 5, or the value fails its
        // check; otherwise the count of changed rows. The value -1 only marks, inside the method,
        // that a column was queued.
        long s=-2;
        if(deviceId>=0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            if(index==0){
                // An empty or null name leaves s at -2, so no update is run.
                if(name != null && !name.equals("")){
                    s=-1;
                    cv.put("deviceName", name);
                }
            } else if(index==1){
                // Only 0 and 1 are accepted; for example index 1 with num 2 returns -2 and changes
                // nothing.
                if(num>=0 && num<=1){
                    s=-1;
                    cv.put("deviceSave", num);
                }
            } else if(index==2){
                s=-1;
                cv.put("deviceUserId", num);
            } else if(index==3){
                // Index 3 writes both current readings at once: tem to the temperature column and
                // num to the humidity column.
                s=-1;
                cv.put("deviceCurrentT", tem);
                cv.put("deviceCurrentH", num);
            } else if(index==4){
                s=-1;
                cv.put("deviceBatteryLevel", num);
            } else if(index==5){
                // Index 5 writes the alarm thresholds, again with tem as temperature and num as
                // humidity.
                s=-1;
                cv.put("deviceAlarmT", tem);
                cv.put("deviceAlarmH", num);
            }
            // Runs the update only when a branch queued a column, so an empty ContentValues is
            // never sent to update.
            if(s==-1) {
                s = db.update("device_information", cv, "deviceID = " + deviceId, null);
            }
            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 更新设备报警状态
    public long upDeviceAlarmById(int deviceId, int alarm_status, int hum, double tem) {
        // Sets the alarm flag and the latest readings together in one update; returns -2 for a
        // negative id, else the count of changed rows.
        long s=-2;
        if(deviceId>=0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("deviceAlarmStatus", alarm_status);
            cv.put("deviceCurrentT", tem);
            cv.put("deviceCurrentH", hum);

            s = db.update("device_information", cv, "deviceID = " + deviceId, null);
            SQLiteDatabase.releaseMemory();
            db.close();
        }
        return s;
    }
    public long upDeviceAlarmByMac(String mac,  int alarm_status, int hum, double tem) {
        // Same fields as the id-based variant, but it matches by MAC, so every device row sharing
        // this MAC is changed; a null or empty MAC returns -2.
        long s=-2;
        if(mac != null && mac.length()>0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("deviceAlarmStatus", alarm_status);
            cv.put("deviceCurrentT", tem);
            cv.put("deviceCurrentH", hum);

            s = db.update("device_information", cv, "deviceMac = ?", new String[]{mac});
            SQLiteDatabase.releaseMemory();
            db.close();
        }
        return s;
    }
    // 根据ID删除设备
    public int deleteDeviceById(Integer deviceID) {
        // A null id drops the where clause and deletes every device row.
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "delete from device_information";
        if(deviceID != null) {
            sql += " where deviceID=" + deviceID;
        }
        try {
            db.execSQL(sql);
            // 1 only means the statement ran without an exception; it is also returned when no row
            // matched the id.
            return 1;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }finally {
            db.close();
        }
    }
    // 护士信息接口
    // 添加护士信息
    public long insertNurseInfo(NurseInfo nurse) {

        // nurseId is left to SQLite; the new row id is returned, or -1 on failure.
        SQLiteDatabase db = mDB.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("nurseName", nurse.getNurseName());
        cv.put("nurseNum", nurse.getNurseNum());
        cv.put("nursePwd", nurse.getNursePwd());
        cv.put("nurseSex", nurse.getNurseSex());
        cv.put("nurseAge", nurse.getNurseAge());
        cv.put("nurseLogin", nurse.getNurseLogin());
        cv.put("nurseAlarmMusicId", nurse.getNurseAlarmMusicId());
        cv.put("nurseAlarmVolume", nurse.getNurseAlarmVolume());
        cv.put("nurseAlarmPlay", nurse.getNurseAlarmPlay());
        cv.put("nurseStatus", nurse.getNurseStatus());

        long re = db.insert("nurse_info", null, cv);

        SQLiteDatabase.releaseMemory();
        db.close();
        return re;
    }
    // 查询全部护士
    public List<NurseInfo> queryAllNurseInfo() {
        // The alarm music id, volume and play columns are not read here, so those fields keep
        // whatever NurseInfo sets by default.
        List<NurseInfo> list = new ArrayList<NurseInfo>();
        String sql = "select * from nurse_info";
        NurseInfo nurse;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            nurse = new NurseInfo();
            nurse.setNurseId(cursor.getInt(cursor.getColumnIndex("nurseId")));
            nurse.setNurseName(cursor.getString(cursor.getColumnIndex("nurseName")));
            nurse.setNursePwd(cursor.getString(cursor.getColumnIndex("nursePwd")));
            nurse.setNurseNum(cursor.getString(cursor.getColumnIndex("nurseNum")));
            nurse.setNurseSex(cursor.getInt(cursor.getColumnIndex("nurseSex")));
            nurse.setNurseAge(cursor.getInt(cursor.getColumnIndex("nurseAge")));
            nurse.setNurseLogin(cursor.getInt(cursor.getColumnIndex("nurseLogin")));
            nurse.setNurseStatus(cursor.getInt(cursor.getColumnIndex("nurseStatus")));
            list.add(nurse);
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return list;
    }
    // 根据id查询护士
    public NurseInfo queryNurseById(int nurseID) {
        // Unlike the list query, this maps the three alarm settings as well; null when no nurse
        // has the id.
        String sql = "select * from nurse_info where nurseId =?";
        String[] str = {"" + nurseID};
        NurseInfo nurse=null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            nurse = new NurseInfo();
            nurse.setNurseId(cursor.getInt(cursor.getColumnIndex("nurseId")));
            nurse.setNurseName(cursor.getString(cursor.getColumnIndex("nurseName")));
            nurse.setNursePwd(cursor.getString(cursor.getColumnIndex("nursePwd")));
            nurse.setNurseNum(cursor.getString(cursor.getColumnIndex("nurseNum")));
            nurse.setNurseSex(cursor.getInt(cursor.getColumnIndex("nurseSex")));
            nurse.setNurseAge(cursor.getInt(cursor.getColumnIndex("nurseAge")));
            nurse.setNurseLogin(cursor.getInt(cursor.getColumnIndex("nurseLogin")));
            nurse.setNurseStatus(cursor.getInt(cursor.getColumnIndex("nurseStatus")));
            nurse.setNurseAlarmMusicId(cursor.getInt(cursor.getColumnIndex("nurseAlarmMusicId")));
            nurse.setNurseAlarmVolume(cursor.getInt(cursor.getColumnIndex("nurseAlarmVolume")));
            nurse.setNurseAlarmPlay(cursor.getInt(cursor.getColumnIndex("nurseAlarmPlay")));
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return nurse;
    }
    // 根据工号查询护士
    public NurseInfo queryNurseByNum(String nurseNum) {
        // nurseNum is bound as an argument; only the first matching nurse is returned, null if
        // none.
        String sql = "select * from nurse_info where nurseNum =?";
        String[] str = {nurseNum };
        NurseInfo nurse=null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            nurse = new NurseInfo();
            nurse.setNurseId(cursor.getInt(cursor.getColumnIndex("nurseId")));
            nurse.setNurseName(cursor.getString(cursor.getColumnIndex("nurseName")));
            nurse.setNursePwd(cursor.getString(cursor.getColumnIndex("nursePwd")));
            nurse.setNurseNum(cursor.getString(cursor.getColumnIndex("nurseNum")));
            nurse.setNurseSex(cursor.getInt(cursor.getColumnIndex("nurseSex")));
            nurse.setNurseAge(cursor.getInt(cursor.getColumnIndex("nurseAge")));
            nurse.setNurseStatus(cursor.getInt(cursor.getColumnIndex("nurseStatus")));
            nurse.setNurseLogin(cursor.getInt(cursor.getColumnIndex("nurseLogin")));
            nurse.setNurseAlarmMusicId(cursor.getInt(cursor.getColumnIndex("nurseAlarmMusicId")));
            nurse.setNurseAlarmVolume(cursor.getInt(cursor.getColumnIndex("nurseAlarmVolume")));
            nurse.setNurseAlarmPlay(cursor.getInt(cursor.getColumnIndex("nurseAlarmPlay")));
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return nurse;
    }
    // 查询当前护士
    public NurseInfo queryLoginNurse() {
        // Finds a nurse whose nurseLogin equals 1; with no ORDER BY, if several are flagged the
        // first row SQLite returns wins, and null means nobody is flagged.
        String sql = "select * from nurse_info where nurseLogin =?";
        String[] str = {"1" };
        NurseInfo nurse=null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            nurse = new NurseInfo();
            nurse.setNurseId(cursor.getInt(cursor.getColumnIndex("nurseId")));
            nurse.setNurseName(cursor.getString(cursor.getColumnIndex("nurseName")));
            nurse.setNursePwd(cursor.getString(cursor.getColumnIndex("nursePwd")));
            nurse.setNurseNum(cursor.getString(cursor.getColumnIndex("nurseNum")));
            nurse.setNurseSex(cursor.getInt(cursor.getColumnIndex("nurseSex")));
            nurse.setNurseAge(cursor.getInt(cursor.getColumnIndex("nurseAge")));
            nurse.setNurseLogin(cursor.getInt(cursor.getColumnIndex("nurseLogin")));
            nurse.setNurseStatus(cursor.getInt(cursor.getColumnIndex("nurseStatus")));
            nurse.setNurseAlarmMusicId(cursor.getInt(cursor.getColumnIndex("nurseAlarmMusicId")));
            nurse.setNurseAlarmVolume(cursor.getInt(cursor.getColumnIndex("nurseAlarmVolume")));
            nurse.setNurseAlarmPlay(cursor.getInt(cursor.getColumnIndex("nurseAlarmPlay")));
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return nurse;
    }
    // 更新护士信息
    public long upNurseInfo(NurseInfo nurse) {
        // Writes every column except the id, so fields left unset on the object overwrite stored
        // values; returns -1 for a null nurse.
        long s=-1;
        if (nurse != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("nurseName", nurse.getNurseName());
            cv.put("nurseNum", nurse.getNurseNum());
            cv.put("nursePwd", nurse.getNursePwd());
            cv.put("nurseSex", nurse.getNurseSex());
            cv.put("nurseAge", nurse.getNurseAge());
            cv.put("nurseLogin", nurse.getNurseLogin());
            cv.put("nurseStatus", nurse.getNurseStatus());
            cv.put("nurseAlarmMusicId", nurse.getNurseAlarmMusicId());
            cv.put("nurseAlarmVolume", nurse.getNurseAlarmVolume());
            cv.put("nurseAlarmPlay", nurse.getNurseAlarmPlay());

            s = db.update("nurse_info", cv, "nurseId = " + nurse.getNurseId(), null);

            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 更新护士信息
    // int index 0:nurseName 1：nurseNum 2：nursePwd 3：nurseSex 4：nurseAge 5：nurseStatus 6：nurseLogin
    // 7：nurseAlarmMusicId 8：nurseAlarmVolume 9：nurseAlarmPlay
    public long updateNurseInfo(int nurseId, int index, String name , int num) {
        // Same return scheme as updateDeviceInfo: -2 for a negative id, an unknown index or a
        // rejected value, otherwise the number of rows changed.
        long s=-2;
        if(nurseId>=0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            if(index==0){
                if(name != null && !name.equals("")){
                    s=-1;
                    cv.put("nurseName", name);
                }
            } else if(index==1){
                // Indexes 0 to 2 all take the text argument and reject null or empty strings.
                if(name != null && !name.equals("")) {
                    s = -1;
                    cv.put("nurseNum", name);
                }
            }else if(index==2){
                if(name != null && !name.equals("")) {
                    s = -1;
                    cv.put("nursePwd", name);
                }
            } else if(index==3){
                s=-1;
                cv.put("nurseSex", num);
            } else if(index==4){
                // Age must lie between 1 and 998; for example 0 or 999 leaves s at -2 and nothing
                // is written.
                if(num>0 && num<999) {
                    s = -1;
                    cv.put("nurseAge", num);
                }
            } else if(index==5){
                s=-1;
                cv.put("nurseStatus", num);
            }  else if(index==6){
                s=-1;
                cv.put("nurseLogin", num);
            }  else if(index==7){
                s=-1;
                cv.put("nurseAlarmMusicId", num);
            }  else if(index==8){
                s=-1;
                cv.put("nurseAlarmVolume", num);
            }  else if(index==9){
                s=-1;
                cv.put("nurseAlarmPlay", num);
            }
            // The update is skipped when no column was queued, which is when -2 is returned with
            // the handle still opened and closed.
            if(s==-1) {
                s = db.update("nurse_info", cv, "nurseId = " + nurseId, null);
            }
            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 根据ID删除护士
    public int deleteNurseById(Integer nurseID) {
        // A null id deletes every nurse; patients that point to the nurse are not touched here.
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "delete from nurse_info";
        if(nurseID != null) {
            sql += " where nurseId=" + nurseID;
        }
        try {
            db.execSQL(sql);
            return 1;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }finally {
            db.close();
        }
    }
    // 病人信息接口
    // 添加病人信息
    public long insertPatientInfo(PatientInfo patient) {

        // patientId is assigned by SQLite; returns the new row id, or -1 on failure.
        SQLiteDatabase db = mDB.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("patientUserId", patient.getPatientUserId());
        cv.put("patientName", patient.getPatientName());
        cv.put("patientSex", patient.getPatientSex());
        cv.put("patientAge", patient.getPatientAge());
        cv.put("patientNurseId", patient.getPatientNurseId());
        cv.put("pathogeny", patient.getPathogeny());
        cv.put("drugAllergyInfo", patient.getDrugAllergyInfo());
        cv.put("patientImg", patient.getPatientImg());
        cv.put("patImgPath", patient.getPatImgPath());
        cv.put("patientStatus", patient.getPatientStatus());
        cv.put("patDeviceMac", patient.getPatDeviceMac());
        cv.put("patientNum", patient.getPatientNum());
        cv.put("patientAlarmStatus", patient.getPatientAlarmStatus());

        long re = db.insert("patient_info", null, cv);

        SQLiteDatabase.releaseMemory();
        db.close();
        return re;
    }
    // 查询护士的全部病人
    public List<PatientInfo> queryAllPatientInfo(int patientNurseId) {
        // Returns only the patients whose patientNurseId matches, as an empty list when there are
        // none.
        List<PatientInfo> list = new ArrayList<PatientInfo>();
        String sql = "select * from patient_info where patientNurseId =?";
        String[] str = {"" + patientNurseId};
        PatientInfo patient;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        while (cursor.moveToNext()) {
            patient = new PatientInfo();
            patient.setPatientId(cursor.getInt(cursor.getColumnIndex("patientId")));
            patient.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
            patient.setPatientUserId(cursor.getInt(cursor.getColumnIndex("patientUserId")));
            patient.setPatientSex(cursor.getInt(cursor.getColumnIndex("patientSex")));
            patient.setPatientAge(cursor.getInt(cursor.getColumnIndex("patientAge")));
            patient.setPatientNurseId(cursor.getInt(cursor.getColumnIndex("patientNurseId")));
            patient.setPathogeny(cursor.getString(cursor.getColumnIndex("pathogeny")));
            patient.setDrugAllergyInfo(cursor.getString(cursor.getColumnIndex("drugAllergyInfo")));
            patient.setPatientImg(cursor.getString(cursor.getColumnIndex("patientImg")));
            patient.setPatImgPath(cursor.getString(cursor.getColumnIndex("patImgPath")));
            patient.setPatientStatus(cursor.getInt(cursor.getColumnIndex("patientStatus")));
            patient.setPatDeviceMac(cursor.getString(cursor.getColumnIndex("patDeviceMac")));
            patient.setPatientNum(cursor.getString(cursor.getColumnIndex("patientNum")));
            patient.setPatientAlarmStatus(cursor.getInt(cursor.getColumnIndex("patientAlarmStatus")));

            list.add(patient);
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return list;
    }
    // 根据id查询病人
    public PatientInfo queryPatientById(int patientID) {
        // First matching row only; null when no patient has the id.
        String sql = "select * from patient_info where patientId =?";
        String[] str = {"" + patientID};
        PatientInfo patient = null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            patient = new PatientInfo();
            patient.setPatientId(cursor.getInt(cursor.getColumnIndex("patientId")));
            patient.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
            patient.setPatientUserId(cursor.getInt(cursor.getColumnIndex("patientUserId")));
            patient.setPatientSex(cursor.getInt(cursor.getColumnIndex("patientSex")));
            patient.setPatientAge(cursor.getInt(cursor.getColumnIndex("patientAge")));
            patient.setPatientNurseId(cursor.getInt(cursor.getColumnIndex("patientNurseId")));
            patient.setPathogeny(cursor.getString(cursor.getColumnIndex("pathogeny")));
            patient.setDrugAllergyInfo(cursor.getString(cursor.getColumnIndex("drugAllergyInfo")));
            patient.setPatientImg(cursor.getString(cursor.getColumnIndex("patientImg")));
            patient.setPatImgPath(cursor.getString(cursor.getColumnIndex("patImgPath")));
            patient.setPatientStatus(cursor.getInt(cursor.getColumnIndex("patientStatus")));
            patient.setPatDeviceMac(cursor.getString(cursor.getColumnIndex("patDeviceMac")));
            patient.setPatientNum(cursor.getString(cursor.getColumnIndex("patientNum")));
            patient.setPatientAlarmStatus(cursor.getInt(cursor.getColumnIndex("patientAlarmStatus")));
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return patient;
    }

    /**
     * Looks up by patientUserId, the value devices store in deviceUserId; if several patients
     * share it, the first row is returned.
     */
    public PatientInfo queryPatientByUserId(int patientUserId) {
        String sql = "select * from patient_info where patientUserId =?";
        String[] str = {"" + patientUserId};
        PatientInfo patient = null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            patient = new PatientInfo();
            patient.setPatientId(cursor.getInt(cursor.getColumnIndex("patientId")));
            patient.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
            patient.setPatientUserId(cursor.getInt(cursor.getColumnIndex("patientUserId")));
            patient.setPatientSex(cursor.getInt(cursor.getColumnIndex("patientSex")));
            patient.setPatientAge(cursor.getInt(cursor.getColumnIndex("patientAge")));
            patient.setPatientNurseId(cursor.getInt(cursor.getColumnIndex("patientNurseId")));
            patient.setPathogeny(cursor.getString(cursor.getColumnIndex("pathogeny")));
            patient.setDrugAllergyInfo(cursor.getString(cursor.getColumnIndex("drugAllergyInfo")));
            patient.setPatientImg(cursor.getString(cursor.getColumnIndex("patientImg")));
            patient.setPatImgPath(cursor.getString(cursor.getColumnIndex("patImgPath")));
            patient.setPatientStatus(cursor.getInt(cursor.getColumnIndex("patientStatus")));
            patient.setPatDeviceMac(cursor.getString(cursor.getColumnIndex("patDeviceMac")));
            patient.setPatientNum(cursor.getString(cursor.getColumnIndex("patientNum")));
            patient.setPatientAlarmStatus(cursor.getInt(cursor.getColumnIndex("patientAlarmStatus")));
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return patient;
    }
    // 更新病人信息
    public long upPatientInfo(PatientInfo patient) {
        // Overwrites every column but the id with the object's values; returns -1 for a null
        // patient, else the count of changed rows.
        long s=-1;
        if (patient != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("patientUserId", patient.getPatientUserId());
            cv.put("patientName", patient.getPatientName());
            cv.put("patientSex", patient.getPatientSex());
            cv.put("patientAge", patient.getPatientAge());
            cv.put("patientNurseId", patient.getPatientNurseId());
            cv.put("pathogeny", patient.getPathogeny());
            cv.put("drugAllergyInfo", patient.getDrugAllergyInfo());
            cv.put("patientImg", patient.getPatientImg());
            cv.put("patImgPath", patient.getPatImgPath());
            cv.put("patientStatus", patient.getPatientStatus());
            cv.put("patDeviceMac", patient.getPatDeviceMac());
            cv.put("patientNum", patient.getPatientNum());
            cv.put("patientAlarmStatus", patient.getPatientAlarmStatus());

            s = db.update("patient_info", cv, "patientId = " + patient.getPatientId(), null);

            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 更新病人信息
    // int index 0：名字 1：patientStatus 2：patDeviceMac 3：patientNum 4：patientImg 5：patientAlarmStatus
    public long updatePatientInfo(int patientId, int index, String name , int num) {
        // Returns -2 for a negative id, an index outside 0 to 5 or a rejected value; otherwise the
        // count of changed rows.
        long s=-2;
        if(patientId>=0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            if(index==0){
                if(name != null && !name.equals("")){
                    s=-1;
                    cv.put("patientName", name);
                }
            } else if(index==1){
                if(num>=0 && num<=1){
                    s=-1;
                    cv.put("patientStatus", num);
                }
            } else if(index==2){
                // Index 2 is the only text field with no empty check, so a null name stores NULL
                // in patDeviceMac.
                s=-1;
                cv.put("patDeviceMac", name);
            } else if(index==3){
                if(name != null && !name.equals("")){
                    s=-1;
                    cv.put("patientNum", name);
                }
            } else if(index==4){
                if(name != null && !name.equals("")){
                    s=-1;
                    cv.put("patientImg", name);
                }
            }  else if(index==5){
                // The alarm flag accepts only 0 or 1, like patientStatus at index 1.
                if(num>=0 && num<=1){
                    s=-1;
                    cv.put("patientAlarmStatus", num);
                }
            }

            // Skipping the update when nothing was queued keeps s at -2 for rejected input.
            if(s==-1) {
                s = db.update("patient_info", cv, "patientId = " + patientId, null);
            }
            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 更新病人报警状态
    public long upPatientAlarmByUserId(int patientUserId, int num) {
        // Matches by patientUserId, not by patientId, so every patient row with that user id gets
        // the new flag.
        long s=-2;
        if(patientUserId>=0){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // A num outside 0 to 1 skips the update, and the method returns -2 after closing the
            // handle.
            if(num>=0 && num<=1){
                cv.put("patientAlarmStatus", num);
                s = db.update("patient_info", cv, "patientUserId = " + patientUserId, null);
            }
            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 根据ID删除病人
    public int deletePatientById(Integer patientID) {
        // A null id drops the where clause and deletes every patient row.
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "delete from patient_info";
        if(patientID != null) {
            sql += " where patientId=" + patientID;
        }
        try {
            db.execSQL(sql);
            return 1;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }finally {
            db.close();
        }
    }

    // 删除病人并解除其设备绑定
    public int deletePatientByPat(PatientInfo pat) {
        // A null patient deletes every patient row without touching any device.
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "delete from patient_info";
        if(pat != null) {
            Integer patientID = pat.getPatientId();
            sql += " where patientId=" + patientID;

            // The device unbinding runs only when the patient has a non-empty MAC recorded.
            if(pat.getPatDeviceMac()!=null && pat.getPatDeviceMac().length()>0){
                ContentValues cv = new ContentValues();
                cv.put("deviceUserId", -1);
                // Sets deviceUserId to -1 on each device with that MAC; this update runs on its
                // own before the delete, so it stays even if the delete then throws.
                db.update("device_information", cv, "deviceMac = ?", new String[]{pat.getPatDeviceMac()});
            }
        }
        // Returns 1 once the delete statement runs, whether or not a row matched.
        try {
            db.execSQL(sql);
            return 1;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }finally {
            db.close();
            SQLiteDatabase.releaseMemory();
        }
    }
    // 按护士删除病人
    public int deletePatientByNurseId(Integer nurseId) {
        // Deletes all patients of one nurse; 1 means the statement ran, 0 means a null id or an
        // exception.
        SQLiteDatabase db = this.getReadableDatabase();
        if(nurseId != null) {
            String sql = "delete from patient_info where patientNurseId=" + nurseId;
            try {
                db.execSQL(sql);
                return 1;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                db.close();
            }
        }
        return 0;
    }

    // 铃声音乐接口
    // 添加铃声信息
    public long insertAlarmMusic(AlarmMusic alarm) {

        // alarmMusicId is assigned by SQLite, continuing after the seeded ids; returns the new id
        // or -1.
        SQLiteDatabase db = mDB.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("alarmMusicName", alarm.getAlarmMusicName());
        cv.put("alarmMusicFile", alarm.getAlarmMusicFile());

        long re = db.insert("alarm_music", null, cv);

        SQLiteDatabase.releaseMemory();
        db.close();
        return re;
    }
    // 查询全部铃声
    public List<AlarmMusic> queryAllAlarmMusic() {
        // Includes the nine rows seeded in onCreate unless they were deleted.
        List<AlarmMusic> list = new ArrayList<AlarmMusic>();
        String sql = "select * from alarm_music";
        AlarmMusic alarm;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            alarm = new AlarmMusic();
            alarm.setAlarmMusicId(cursor.getInt(cursor.getColumnIndex("alarmMusicId")));
            alarm.setAlarmMusicName(cursor.getString(cursor.getColumnIndex("alarmMusicName")));
            alarm.setAlarmMusicFile(cursor.getString(cursor.getColumnIndex("alarmMusicFile")));
            list.add(alarm);
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return list;
    }
    // 根据id查询铃声
    public AlarmMusic queryAlarmMusicById(int alarmMusicId) {
        // Returns null when no sound has the id, for example after deleteAlarmMusicById removed
        // it.
        String sql = "select * from alarm_music where alarmMusicId =?";
        String[] str = {"" + alarmMusicId};
        AlarmMusic alarm = null;

        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, str);

        if (cursor.moveToNext()) {
            alarm = new AlarmMusic();
            alarm.setAlarmMusicId(cursor.getInt(cursor.getColumnIndex("alarmMusicId")));
            alarm.setAlarmMusicName(cursor.getString(cursor.getColumnIndex("alarmMusicName")));
            alarm.setAlarmMusicFile(cursor.getString(cursor.getColumnIndex("alarmMusicFile")));
        }
        cursor.close();
        SQLiteDatabase.releaseMemory();
        db.close();
        return alarm;
    }
    // 更新铃声信息
    public long upAlarmMusic(AlarmMusic alarmMusic) {
        // Updates the name and file of the row whose id the object holds; returns -1 for a null
        // object, else the count of changed rows.
        long s=-1;
        if (alarmMusic != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("alarmMusicName", alarmMusic.getAlarmMusicName());
            cv.put("alarmMusicFile", alarmMusic.getAlarmMusicFile());

            s = db.update("alarm_music", cv, "alarmMusicId = " + alarmMusic.getAlarmMusicId(), null);

            SQLiteDatabase.releaseMemory();
            db.close();
            return s;
        }
        return s;
    }
    // 根据ID删除铃声信息
    public int deleteAlarmMusicById(Integer alarmMusicId) {
        // A null id deletes every alarm sound, seeded ones included; the seeds only come back when
        // onCreate runs again.
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "delete from alarm_music";
        if(alarmMusicId != null) {
            sql += " where alarmMusicId=" + alarmMusicId;
        }
        try {
            db.execSQL(sql);
            return 1;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }finally {
            db.close();
        }
    }
}
