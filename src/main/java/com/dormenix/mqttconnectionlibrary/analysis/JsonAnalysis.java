/*
 * Reads cloud JSON messages with fastjson. jsonParse binds body.data.resData to a caller's class,
 * parseHeadRequestId reads the top-level id, and parseRequestId sorts messages by body.type. For
 * "sendResponse" messages it also clears the matching request id from the IotDeque singleton.
 */
package com.dormenix.mqttconnectionlibrary.analysis;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.mqttconnectionlibrary.async.IotDeque;
import com.dormenix.mqttconnectionlibrary.utils.ResponseUtils;

/**
 * 通用json解析类
 * 根据需求更改
 */
public class JsonAnalysis {

    public static String TAG = "JsonAnalysis";

    public static final int SEND_RESPONSE_MESSAGE = 1;
    public static final int COMMON_MESSAGE = 0;
    private static final String SEND_RESPONSE = "sendResponse";
    private static final String ACTION_SYNC_DATA = "syncData";

    /*
        云平台返回数据解析类
        返回解析后的数据类
     */
    public static <T> T jsonParse(String responseInfo, Class<T> clazz) {
        // Each of body, data and resData must be present as an object; a missing one leaves null,
        // and the next call on it throws. resData is turned back into text so fastjson can bind it
        // to clazz.
        JSONObject rootJson = JSONObject.parseObject(responseInfo);

        JSONObject bodyJson = rootJson.getJSONObject("body");
        JSONObject dataJson = bodyJson.getJSONObject("data");
        JSONObject resData = dataJson.getJSONObject("resData");
        return JSONObject.parseObject(resData.toString(), clazz);
    }

    /*
        解析获得reponse head id
     */
    public static String parseHeadRequestId(String response) {
        JSONObject rootJson = JSONObject.parseObject(response);
        // An absent id gives a null Long, and String.valueOf then returns the text "null".
        Long headId = rootJson.getLong("id");
        return String.valueOf(headId);
    }

    /*
        解析消息类型：sendResponse 时从队列中移除对应的 requestId，
        其余均为普通消息
     */
    public static int parseRequestId(String requestInfo) {
        JSONObject rootJson = JSONObject.parseObject(requestInfo);
        JSONObject bodyJson = rootJson.getJSONObject("body");
        String type = bodyJson.getString("type");
        Log.d(TAG, "parseRequestId: type = " + type);
        switch (type) {
            case SEND_RESPONSE:
                Log.d(TAG, "SEND_RESPONSE ");
                IotDeque iotDeque = IotDeque.getInstance();
                String body = rootJson.getString("body");
                String requestId = ResponseUtils.getRequestId(body);
                // Removing the id here means IotDeque's delayed check no longer finds it, so no
                // timeout is reported. The method returns 1 whether or not the id was pending.
                if (iotDeque.containRequstId(requestId)) {
                    // 云平台返回数据
                    Log.d(TAG, "requestId = " + requestId);
                    iotDeque.removeQueue(requestId);
                }
                return SEND_RESPONSE_MESSAGE;
            default:
                Log.d(TAG, "COMMON_MESSAGE");
                return COMMON_MESSAGE;


        }
    }
}
