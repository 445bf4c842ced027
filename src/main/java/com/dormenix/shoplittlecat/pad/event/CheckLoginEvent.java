/*
 * Holds a login-check response and carries it across Android Parcels. The response has a numeric
 * result code, a login flag wrapped in ResData, and a list of ResMsg code/text messages. The outer
 * writeToParcel writes the code, then ResData as a Parcelable, then the message list as a typed
 * list. The Parcel constructor reads them back in that same order, using each nested type's own
 * Parcel code. Any field added must be written and read at the same position, or every later field
 * is read from the wrong bytes.
 */
package com.dormenix.shoplittlecat.pad.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 检测是否登录
 */

public class CheckLoginEvent implements Parcelable {


    /**
     * resCode : 0
     * resData : {"isLogin":true}
     * resMsg : [{"msgCode":"0000","msgText":"登录成功"}]
     */

    private int resCode;
    /**
     * May be null; writeParcelable and readParcelable carry a null through as null.
     */
    private ResData resData;
    /**
     * A null list stays null across a Parcel, since writeTypedList marks a null list and
     * createTypedArrayList returns null for that mark.
     */
    private List<ResMsg> resMsg;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public List<ResMsg> getResMsg() {
        return resMsg;
    }

    public void setResMsg(List<ResMsg> resMsg) {
        this.resMsg = resMsg;
    }


    public static class ResData implements Parcelable {
        /**
         * isLogin : true
         */

        private boolean isLogin;

        public boolean isLogin() {
            return isLogin;
        }

        public void setLogin(boolean login) {
            isLogin = login;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is packed as one byte, 1 for true and 0 for false; the Parcel
            // constructor treats any non-zero byte as true.
            dest.writeByte(this.isLogin ? (byte) 1 : (byte) 0);
        }

        public ResData() {
        }

        protected ResData(Parcel in) {
            this.isLogin = in.readByte() != 0;
        }

        public static final Creator<ResData> CREATOR = new Creator<ResData>() {
            @Override
            public ResData createFromParcel(Parcel source) {
                return new ResData(source);
            }

            @Override
            public ResData[] newArray(int size) {
                return new ResData[size];
            }
        };
    }

    public static class ResMsg implements Parcelable {
        /**
         * msgCode : 0000
         * msgText : 登录成功
         */

        private String msgCode;
        private String msgText;

        public String getMsgCode() {
            return msgCode;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        public String getMsgText() {
            return msgText;
        }

        public void setMsgText(String msgText) {
            this.msgText = msgText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.msgCode);
            dest.writeString(this.msgText);
        }

        public ResMsg() {
        }

        /**
         * Reads msgCode then msgText, the same order writeToParcel writes them; swapping either
         * side would swap the two strings.
         */
        protected ResMsg(Parcel in) {
            this.msgCode = in.readString();
            this.msgText = in.readString();
        }

        public static final Creator<ResMsg> CREATOR = new Creator<ResMsg>() {
            @Override
            public ResMsg createFromParcel(Parcel source) {
                return new ResMsg(source);
            }

            @Override
            public ResMsg[] newArray(int size) {
                return new ResMsg[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resCode);
        // writeParcelable records the ResData class name ahead of its fields, which is why the
        // reading side needs a class loader.
        dest.writeParcelable(this.resData, flags);
        dest.writeTypedList(this.resMsg);
    }

    public CheckLoginEvent() {
    }

    protected CheckLoginEvent(Parcel in) {
        this.resCode = in.readInt();
        // ResData's own class loader is passed so the nested class named in the Parcel can be
        // resolved when it is rebuilt.
        this.resData = in.readParcelable(ResData.class.getClassLoader());
        // Each element is rebuilt through ResMsg.CREATOR, and the result is a new ArrayList rather
        // than the list that was written.
        this.resMsg = in.createTypedArrayList(ResMsg.CREATOR);
    }

    public static final Parcelable.Creator<CheckLoginEvent> CREATOR = new Parcelable
            .Creator<CheckLoginEvent>() {
        @Override
        public CheckLoginEvent createFromParcel(Parcel source) {
            return new CheckLoginEvent(source);
        }

        @Override
        public CheckLoginEvent[] newArray(int size) {
            return new CheckLoginEvent[size];
        }
    };
}
