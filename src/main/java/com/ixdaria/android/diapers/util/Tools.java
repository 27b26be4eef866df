/*
 * Byte and hex conversions for the sensor's advertisement and characteristic values.
 */
package com.ixdaria.android.diapers.util;

/**
 * Turns bytes into hex or decimal text and hex text into an int. Each byte is masked to its
 * unsigned value first.
 */
public class Tools {

    // 一个字节转两位十六进制
    public static String byteToString(byte b) {
        // Masking with 0xFF makes byte -1 give "ff" and byte 10 give "0a", always two digits.
        return String.format("%02x", b & 0xFF);
    }

    // 十六进制字符串转整数
    public static int hexStringToAlgorism(String hex) {
        // "1A" gives 26. Text that is not hex throws NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    // 字节数组转小写十六进制，无分隔
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byteToString(b));
        }
        return sb.toString();
    }

    // 日志用：十进制，逗号分隔
    public static String bytesToString_y(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // For the bytes {1, -1} this gives "1,255".
            sb.append(i > 0 ? "," : "").append(bytes[i] & 0xFF);
        }
        return sb.toString();
    }

    // 日志用：十六进制，空格分隔
    public static String bytesToHexString_y(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // For the bytes {10, -1} this gives "0a ff".
            sb.append(i > 0 ? " " : "").append(byteToString(bytes[i]));
        }
        return sb.toString();
    }
}
