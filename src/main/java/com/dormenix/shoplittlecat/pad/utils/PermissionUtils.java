/*
 * Checks and requests Android runtime permissions for an Activity. Both request methods do nothing
 * below API 23 (M), while both check methods call ContextCompat on every API level. Request
 * results come back through the activity's permission callback with the given requestCode.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Requests the permission only when it is not yet granted; unlike the array version, it gives
     * no feedback when it is already granted.
     */
    public static void requestPermissions(Activity activity, String permission, int requestCode) {

        String mPermissions[] = {permission};
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, mPermissions[0]) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity, mPermissions, requestCode);

            }
        }
    }

    /**
     * Folds the grant state of every permission into value and collects the denied ones, so only
     * those are requested, e.g. a granted CAMERA and a denied STORAGE lead to a request for
     * STORAGE alone.
     */
    public static void requestPermissions(Activity activity, String permission[], int requestCode) {
        List<String> mPermissionList = new ArrayList<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int value = PackageManager.PERMISSION_GRANTED;
            for (int i = 0; i < permission.length; i++) {
                int myPermissionsResult = ContextCompat.checkSelfPermission(activity, permission[i]);
                // value stays GRANTED only while every permission checked so far is granted; after
                // one denial it stays DENIED.
                value = (value == PackageManager.PERMISSION_GRANTED && myPermissionsResult == PackageManager.PERMISSION_GRANTED)
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                if (myPermissionsResult != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission[i]);
                }
            }
            if (value == PackageManager.PERMISSION_DENIED) {
            /*
             *第一个参数是Activity对象
             *第二个参数是权限数组
             *第三个参数是requestCode
             */
                ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);
            } else {
                // Reached when every permission is granted, including for an empty array, where
                // value never leaves GRANTED.
                Toast.makeText(activity, "已授权", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True only when the permission is currently granted.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 集体检测权限
     *
     * @param activity
     * @param permission
     * @return true:已全部获取 false:没有全部获取
     */
    public static boolean checkPermission(Activity activity, String permission[]) {
        // Uses the same folding as the array request method without stopping early; an empty array
        // returns true.
        int value = PackageManager.PERMISSION_GRANTED;
        for (int i = 0; i < permission.length; i++) {
            int myPermissionsResult = ContextCompat.checkSelfPermission(activity, permission[i]);
            value = (value == PackageManager.PERMISSION_GRANTED && myPermissionsResult == PackageManager.PERMISSION_GRANTED)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (value == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


}
