/*
 * Holds a response with a numeric code, an optional data object and a list of code/text messages,
 * and carries it across Android Parcels. ResData is a private empty class that is not itself
 * Parcelable. Because of that, writeToParcel records only whether ResData is present, and the
 * Parcel constructor makes a fresh ResData when it was. The code, the presence byte and the
 * message list are written and read in that order.
 */
package com.dormenix.shoplittlecat.pad.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UpdateReportEvent implements Parcelable {

    /**
     * resCode : 0
     * resData : clientKey
     * resMsg : [{"msgCode":"0000","msgText":"请求成功"}]
     */

    private int resCode;
    /**
     * Only whether this is null survives a Parcel; a copy read back holds a new, empty ResData
     * rather than the same object.
     */
    private ResData resData;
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

    private static class ResData {
    }

    public static class ResMsg implements Parcelable {
        /**
         * msgCode : 0000
         * msgText : 请求成功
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
         * Reads msgCode then msgText, matching the order writeToParcel uses.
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
        // ResData has no fields, so only whether it is there is written.
        dest.writeByte(this.resData == null ? (byte) 0 : (byte) 1);
        dest.writeTypedList(this.resMsg);
    }

    public UpdateReportEvent() {
    }

    protected UpdateReportEvent(Parcel in) {
        this.resCode = in.readInt();
        // Any non-zero byte counts as present, mirroring the 0 or 1 written for null or non-null.
        this.resData = in.readByte() == 0 ? null : new ResData();
        // A null list written by writeTypedList comes back as null; otherwise each element is
        // rebuilt through ResMsg.CREATOR into a new ArrayList.
        this.resMsg = in.createTypedArrayList(ResMsg.CREATOR);
    }

    public static final Parcelable.Creator<UpdateReportEvent> CREATOR = new Parcelable
            .Creator<UpdateReportEvent>() {
        @Override
        public UpdateReportEvent createFromParcel(Parcel source) {
            return new UpdateReportEvent(source);
        }

        @Override
        public UpdateReportEvent[] newArray(int size) {
            return new UpdateReportEvent[size];
        }
    };
}
