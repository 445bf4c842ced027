/*
 * Stateless helpers covering back-press and click timing, file size text, recursive folder
 * clearing, URL escaping, a device-derived id and the Wi-Fi IP address as text.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 通用工具类
 */
public class GeneralUtils {

    private static final long EXIT_INTERVAL = 2000;
    private static final long CLICK_INTERVAL = 1000;

    /**
     * 再按一次退出：两次返回相隔不足 2s 时退出应用，否则提示并返回本次时间
     */
    public static long twiceClickExit(long exitTime) {
        // The caller keeps the returned time and passes it back on the next press. Example: with
        // exitTime 0, a first press shows the toast and returns now. A second press 1500 ms later
        // exits, while one 2500 ms later shows the toast again.
        long now = System.currentTimeMillis();
        if (now - exitTime > EXIT_INTERVAL) {
            ToastUtils.showShort("再按一次退出程序");
            return now;
        }
        AppUtils.exitApp();
        return now;
    }

    /**
     * 距上次点击不足 1s 为重复点击
     */
    public static boolean isFastDoubleClick(long lastClickTime) {
        // The gap must be strictly under 1000 ms, so a gap of exactly 1000 ms is not a double
        // click.
        return System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL;
    }

    public static String formatFileSize(long size) {
        // "#.00" always shows two decimals, e.g. 1536 gives "1.50KB" and 5 * 1024 * 1024 gives
        // "5.00MB". The GB threshold 1073741824 still fits in an int.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        }
        return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
    }

    /**
     * 删除文件夹下的所有文件，文件夹本身保留
     */
    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, and then nothing
        // happens.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Each subfolder is emptied first because File.delete fails on a non-empty
                // directory.
                deleteFiles(f);
            }
            f.delete();
        }
    }

    /**
     * 把地址中的非 ASCII 字符转成 UTF-8 编码
     */
    public static String toUtf8String(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters up to 255, including ':' and '/', are kept as they are. All others are
            // percent-encoded, e.g. '中' becomes "%E4%B8%AD".
            if (c <= 255) {
                sb.append(c);
            } else {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 由设备信息生成的唯一标识
     */
    public static String getUniquePsuedoID() {
        // The string is "35" followed by six digits, each a Build field's length mod 10. Its hash
        // and FINGERPRINT's hash form the UUID's two halves, so every call on one device returns
        // the same value.
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        return new UUID(devIDShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * WiFi 的 IP 地址
     */
    public static String readIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
