/*
 * Result of the checkUpdate call, filled from the response JSON shown above by Retrofit's Gson
 * converter. Field names must match the JSON keys or the values stay at their defaults.
 * resData.list holds the offered versions and resMsg the server's messages.
 */
package com.dormenix.shoplittlecat.pad.event;

import java.util.List;

/**
 * 在线更新检查结果
 * resCode : 1
 * resData : {"type":2,"list":[{"url":"","taskId":1,"versionCode":"8","version":"1.6.0","fileSize":"1024","versionDesc":""}]}
 * resMsg : [{"msgCode":"0000","msgText":"请求成功"}]
 */
public class OnlineUpdateEvent {
    private int resCode;
    private ResData resData;
    private List<ResMsg> resMsg;

    public int getResCode() {
        return resCode;
    }

    public ResData getResData() {
        return resData;
    }

    public List<ResMsg> getResMsg() {
        return resMsg;
    }

    public static class ResData {
        /**
         * 1 强制更新，2 选择更新
         */
        private int type;
        /**
         * Holds one entry per offered package. versionCode and fileSize arrive as strings, e.g.
         * "8" and "1024", and must be parsed before they are used as numbers.
         */
        private List<Data> list;

        public int getType() {
            return type;
        }

        public List<Data> getList() {
            return list;
        }

        public static class Data {
            private String url;
            private long taskId;
            private String versionCode;
            private String version;
            private String fileSize;
            private String versionDesc;

            public String getUrl() {
                return url;
            }

            public long getTaskId() {
                return taskId;
            }

            public String getVersionCode() {
                return versionCode;
            }

            public String getVersion() {
                return version;
            }

            public String getFileSize() {
                return fileSize;
            }

            public String getVersionDesc() {
                return versionDesc;
            }
        }
    }

    /**
     * A separate type from the MQTT library's ResMsg even though the fields match; checkUpdate
     * responses fill only this nested one.
     */
    public static class ResMsg {
        private String msgCode;
        private String msgText;

        public String getMsgCode() {
            return msgCode;
        }

        public String getMsgText() {
            return msgText;
        }
    }
}
