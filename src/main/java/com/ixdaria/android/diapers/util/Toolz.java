/*
 * Shared static helpers for location-service checks, date and timestamp conversion, chart line
 * spacing and an alert sound with vibration. The date helpers all use the pattern yyyy-MM-dd
 * HH:mm:ss in the default time zone. strToBytes and bytesToStr are inverses that store a seconds
 * timestamp as four big-endian bytes. The LocationManager, Ringtone and Vibrator are kept in
 * static fields and reused across calls; playMessagePrompt sets the vibrator before the private
 * vibrate helpers use it.
 */
package com.ixdaria.android.diapers.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Toolz用于通用工具类
 */
public class Toolz {
    // 定义全局变量
    public static LocationManager mLocationManager; // 用于获取位置的Manager

    public static boolean mLocationPermission = false; // 位置授权情况
    public static final int REQUEST_LOCATION_PERMISSION = 2; // 请求授权代码值

    public static boolean mStoragePermission = false; // 储存授权情况
    public static int WRITE_STORAGE = 1; // 请求授权代码值

    // 存储权限（相机）
    public static String[] PERMISSIONS_CAMERA_AND_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * 检查系统位置相关服务是否开启
     */
    public static boolean isLocationOpen(Context mContext) {
        // The manager is fetched from the first context passed in and then reused by every later
        // call.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        // 判断GPS是否正常启动
        boolean isGpsProvider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断网络定位是否正常启动
        boolean isNetWorkProvider = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // One enabled provider is enough: GPS alone, network alone, or both all give true.
        if (isGpsProvider || isNetWorkProvider) { // 必须打开一个
            return true;
        }
        return false;
    }

    /**
     * 日期转换 输入格式为"yyyyMMddHHmmss" 输出格式为"yyyy-MM-dd HH:mm:ss"
     * 输入无效时返回当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String date) {
        String s;
        // Only the first 14 characters are read and the digits are not checked, so
        // "12345678901234" becomes "1234-56-78 90:12:34"; null or shorter input gives the current
        // time instead.
        if (date != null && date.length() >= 14) {
            s = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " " + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
        } else {
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            s = sfd.format(new Date());
        }
        return s;
    }

    /**
     * 日期转时间戳
     *
     * @param str 日期格式yyyy-MM-dd HH:mm:ss
     * @return 毫秒时间戳
     * @throws ParseException
     */
    public static String dateToStamp(String str) throws ParseException {
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Text that does not match the pattern throws ParseException; the result is epoch
        // milliseconds written as a decimal string.
        Date date = sfd.parse(str);
        long ts = date.getTime();
        String res = String.valueOf(ts);
        return res;
    }

    /**
     * 时间戳转日期
     *
     * @param str 毫秒时间戳
     * @return 日期格式yyyy-MM-dd HH:mm:ss
     */
    public static String stampToDate(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Non-numeric text or null makes this throw NumberFormatException.
        long lt = new Long(str);
        Date date = new Date(lt);
        String res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 日期转byte[4]
     *
     * @param str 日期格式yyyy-MM-dd HH:mm:ss
     * @return 秒级时间戳的大端4字节
     * @throws ParseException
     */
    public static byte[] strToBytes(String str) throws ParseException {
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = sfd.parse(str);
        // Milliseconds are reduced to whole seconds, because the byte form only holds seconds.
        long time = date.getTime() / 1000;
        byte[] bytes;
        int len = 4;// 只取低4字节
        bytes = new byte[len];
        // The array is filled from the last index backwards, so bytes[0] holds the most
        // significant byte and any bits above the low 32 are dropped; 0x12345678 becomes {0x12,
        // 0x34, 0x56, 0x78}.
        for (int i = len - 1; i >= 0; i--) {
            bytes[i] = (byte) (time & 0x00000000000000FF);
            time = time >> 8;
        }
        return bytes;
    }

    /**
     * byte[4]转日期
     *
     * @param bytes byte[4]编码的秒级时间戳（大端）
     * @return 日期格式yyyy-MM-dd HH:mm:ss
     */
    public static String bytesToStr(byte[] bytes) {
        // Each byte is masked after shifting to undo Java's sign extension; without the mask,
        // (byte)0x80 in bytes[3] would turn into -128 and fill all the upper bits. An array
        // shorter than four throws ArrayIndexOutOfBoundsException.
        int time = (bytes[0] << 24) & 0xFF000000 | (bytes[1] << 16) & 0x00FF0000 | (bytes[2] << 8) & 0x0000FF00 | (bytes[3]) & (0x000000FF);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The long literal 1000l promotes the multiply to long, so it cannot overflow int; an int
        // with its top bit set is negative and maps to a time before 1970.
        Date date = new Date(time * 1000l);
        String res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 生成分析折线图时使用 纵坐标线数量计算
     */
    public static int setHeightLine(int height) {
        int i = height / 10;
        int he;

        // The divisor grows with the height in integer division, so 1600 gives 1600/14 = 114, 900
        // gives 112 and 500 gives 62.
        if (height > 1800) {
            he = height / 15;
        } else if (height > 1500) {
            he = height / 14;
        } else if (height > 1200) {
            he = height / 13;
        } else if (height > 1000) {
            he = height / 12;
        } else if (height > 800) {
            he = height / 10;
        } else {
            he = height / 8;
        }

        return he;
    }


    private static Vibrator vibrator;
    private static Ringtone ring;

    // 播放提示音并震动（仅在护士开启报警提示时）
    public static void playMessagePrompt(Context context) {

        // The alert runs only when nurse info is loaded and its alarm-play setting equals 1;
        // otherwise the call does nothing.
        if (AppTools.mNurseInfo != null && AppTools.mNurseInfo.getNurseAlarmPlay() == 1) {

            promptSound(context);

            // The vibrator is fetched again on each prompt before the helpers, which assume it is
            // non-null, use it.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Cancelling first means a vibration already running is replaced by a fresh 1000 ms
            // one instead of overlapping it.
            vibratestop();
            vibratestart(1000);
        }

    }


    // 播放系统默认通知提示音
    private static void promptSound(Context context) {

        /**
         * 这两行代码只会执行一次，这样让 ring 不会被频繁执行。
         */
        if (ring == null) {
            // The default notification sound is looked up only while ring is still null, so if
            // getRingtone returned null, the next call tries again.
            Uri notifyication = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ring = RingtoneManager.getRingtone(context.getApplicationContext(), notifyication);
        }

        // getRingtone 可能返回 null
        if (ring != null) {
            ring.play();
        }
    }

    private static void vibratestart(long millisecond) {
        // Vibrates for the given number of milliseconds on the cached vibrator.
        vibrator.vibrate(millisecond);
    }

    private static void vibratestop() {
        vibrator.cancel();
    }

}
