/*
 * Pulls fields out of JSON response strings that nest their results under a "data" object: the
 * request id inside data.resData, resData itself as text, the first data.resMsg entry, and a
 * success test on resCode. Each reader returns null, or false for the success test, on a null or
 * empty response and on a missing level. The readers parse with fastjson and do not catch its
 * exceptions, so malformed JSON propagates to the caller. responseResult alone scans the raw text
 * instead of parsing it.
 */
package com.dormenix.mqttconnectionlibrary.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ResponseUtils {
    private static final String SUCCESS_CODE = "1";

    public static String getRequestId(String response) {
        if (TextUtils.isEmpty(response)) return null;
        JSONObject parseObject = JSON.parseObject(response);
        JSONObject data = parseObject.getJSONObject("data");
        if (data == null) return null;
        JSONObject resData = data.getJSONObject("resData");
        if (resData == null) return null;
        return resData.getString("requestId");
    }

    public static boolean responseResult(String response) {
        if (TextUtils.isEmpty(response)) return false;
        int i = response.indexOf("resCode");
        if (i < 0) return false;
        // Takes at most 11 characters from the key onward and strips quotes, spaces, colons,
        // commas, braces and the key name. For example, {"resCode":"1"} gives resCode":"1, which
        // becomes "1" and returns true; "resCode": 1 gives resCode": 1, which also becomes "1".
        String resCode = response.substring(i, Math.min(i + 11, response.length())).replace("\\\"", "").replace(" ", "")
                .replace(":", "").replace("\"", "").replace(",", "")
                .replace("{", "").replace("}", "").replace("resCode", "");
        if (resCode == null) return false;
        return SUCCESS_CODE.equals(resCode);
    }

    public static String getResData(String response) {
        if (TextUtils.isEmpty(response)) return null;
        JSONObject parseObject = JSON.parseObject(response);
        JSONObject data = parseObject.getJSONObject("data");
        if (data == null) return null;
        return data.getString("resData");
    }

    /**
     * Only the first element of data.resMsg is returned; null when data or resMsg is absent or empty.
     */
    public static JSONObject getResMsg(String response) {
        if (TextUtils.isEmpty(response)) return null;
        JSONObject parseObject = JSON.parseObject(response);
        JSONObject data = parseObject.getJSONObject("data");
        if (data == null) return null;
        JSONArray resMsg = data.getJSONArray("resMsg");
        if (resMsg == null || resMsg.isEmpty()) return null;
        return resMsg.getJSONObject(0);
    }

    public static String getResMsgStr(String response) {
        if (TextUtils.isEmpty(response)) return null;
        JSONObject parseObject = JSON.parseObject(response);
        JSONObject data = parseObject.getJSONObject("data");
        if (data == null) return null;
        JSONArray resMsg = data.getJSONArray("resMsg");
        if (resMsg == null || resMsg.isEmpty()) return null;
        return resMsg.getJSONObject(0).toJSONString();
    }
}
