/*
 * Models a message packet as a Head plus a typed body, and toString writes both out as JSON
 * through fastjson. Head carries a message id, command code, message type and serialization
 * version. It also implements Parcelable so it can pass through Android Parcels. The nested Type
 * class holds message-type codes and checks on them, CmdCode holds command codes, and PacketUtils
 * builds Heads from these values.
 */
package com.dormenix.mqttconnectionlibrary.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 消息包
 *
 * @param <T> 消息包的内容类型
 */
public class Packet<T> {

    @JSONField
    private Head head;

    /**
     * ordinal 1 sorts body after head, whose default ordinal is 0, so the JSON text starts with
     * the head.
     */
    @JSONField(ordinal = 1)
    private T body;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Serializes through the getters, so the output holds head and body; under fastjson's
        // default settings a null body is left out.
        return JSON.toJSONString(this);
    }

    /**
     * 请求，响应消息的包头
     */
    public static class Head implements Parcelable {
        /** 创建 Head 对象使用的序列化对象的版本 -> 第一版 */
        public static final int VERSION = 1;
        /** 消息序列号ID, 全局唯一 */
        private long id;
        /** 消息具体的业务操作命令码 */
        private int code;
        /** 消息类型 */
        private int type;
        /** 创建 Head 对象使用的序列化对象的版本*/
        private int version;


        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * @param id   消息序列号ID, 全局唯一
         * @param code 消息具体的业务操作命令码
         * @param type 消息类型
         */
        public Head(long id, int code, int type) {
            // Leaves version at 0; only the four-argument constructor sets it.
            setId(id);
            setCode(code);
            setType(type);
        }

        /**
         * @param id   消息序列号ID, 全局唯一
         * @param code 消息具体的业务操作命令码
         * @param type 消息类型
         * @param version 序列化对象的版本，第一版为1
         */
        public Head(long id, int code, int type,int version) {
            setId(id);
            setCode(code);
            setType(type);
            setVersion(version);
        }

        /**
         * @param code 消息具体的业务操作命令码
         * @param type 消息类型
         */
        public Head(int code, int type) {
            // Leaves id and version at 0. PacketUtils uses this for response heads, which get no
            // generated id.
            setCode(code);
            setType(type);
        }

        /**
         * @return long 消息序列号ID, 全局唯一
         */
        public long getId() {
            return id;
        }

        /**
         * @param id 消息序列号ID, 全局唯一
         */
        public void setId(long id) {
            this.id = id;
        }

        /**
         * @return int 消息具体的业务操作命令码
         */
        public int getCode() {
            return code;
        }

        /**
         * @param code 消息具体的业务操作命令码
         */
        public void setCode(int code) {
            this.code = code;
        }

        /**
         * @return int 消息类型
         */
        public int getType() {
            return type;
        }

        /**
         * @param type 消息类型
         */
        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }

        /**
         * 消息类型
         */
        public static class Type {
            /** 请求 */
            public static final int REQUEST = 1;
            /** 通知 */
            public static final int NOTIFY = 0;
            /** 响应 -> 成功 */
            public static final int RESPONSE_OK = 2;
            /** 响应 -> 错误 -> 错误请求 */
            public static final int RESPONSE_BAD_REQ = 3;
            /** 响应 -> 错误 -> 超时 */
            public static final int RESPONSE_TIMEOUT = 4;
            /** 响应 -> 错误 -> 处理错误 */
            public static final int RESPONSE_PROCESS_FAIL = 5;
            /** 响应 -> 错误 -> 第三方相关 -> 规格错误 */
            public static final int RESPONSE_VENDOR_SPEC_ERROR = 10;

            /**
             * 是否是响应，响应值都不小于2，而通知为0，请求为1
             *
             * @param type 消息类型
             * @return true:是，false:否
             */
            public static boolean isResponse(int type) {
                // Any code of 2 or more counts as a response, so RESPONSE_VENDOR_SPEC_ERROR (10)
                // gives true, while REQUEST (1) and NOTIFY (0) give false.
                return type >= RESPONSE_OK;
            }

            /**
             * 判断是否是成功响应
             *
             * @param packet 消息包
             * @return true:是，false:否
             */
            public static boolean isResponseOk(Packet<?> packet) {
                // The packet must have a head, or this throws. Only type 2 counts, so error
                // responses such as 3 or 4 return false.
                return packet.getHead().getType() == RESPONSE_OK;
            }



            /**
             * 获取System异常时的响应描述信息
             *
             * @param type 异常类型
             * @return String 描述信息，目前均无相关描述，返回null
             */
            public static String getSysDesc(int type) {
                // Ignores type and returns null for every input.
                return null;
            }
        }

        /**
         * 命令码定义
         */
        public static class CmdCode {
            /** 终端从服务器上下线 */
            public static final int OFFLINE = 1;
            /** 终端从服务器上线 */
            public static final int ONLINE = 0;

            public static final int PUSH_TO_BACK = 2;

            /** 终端从服务器上下线通知 */
            public static final int NOTIFY_OFFLINE = 1102;
            /** 终端从服务器上线通知 */
            public static final int NOTIFY_ONLINE = 1101;

            public static final int ACTIVED_DEVICE = 110;
            public static final int FACEFEATURE_LIST = 107;
            public static final int ADD_FACEFEATURE = 108;
            public static final int FACEFEATURE = 104;
            public static final int ADD_FACE = 101;
            public static final int DELFACE = 103;
            public static final int DOWNLOAD_FACE = 113;
            public static final int BANDFACE = 114;
            public static final int CHECK_ACTIVED = 109;
            public static final int BACK_GROUND = 999;
        }

        // 反序列化请求   对象
        public static final Creator<Head> CREATOR = new Creator<Head>() {
            // Parcelable needs this to rebuild a Head from a Parcel; it hands the work to the
            // protected Parcel constructor.
            @Override
            public Head createFromParcel(Parcel in) {
                return new Head(in);
            }

            @Override
            public Head[] newArray(int size) {
                return new Head[size];
            }
        };


        //    序列化请求   对象
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The field order version, id, code, type must match the reads in Head(Parcel).
            // Changing one side alone would shift values into the wrong fields.
            parcel.writeInt(version);
            parcel.writeLong(id);
            parcel.writeInt(code);
            parcel.writeInt(type);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * Reads in the same order that writeToParcel wrote: int version, long id, int code, int
         * type.
         */
        protected Head(Parcel in){
            version = in.readInt();
            id = in.readLong();
            code = in.readInt();
            type = in.readInt();
        }
    }
}
