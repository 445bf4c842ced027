/*
 * Carries a change in login state across Android Parcels: two flags, isNormal and isManager, plus
 * a string mtk. writeToParcel writes the two flags as one byte each and then mtk. The Parcel
 * constructor reads them back in that same order, so the two sides must change together.
 */
package com.dormenix.shoplittlecat.pad.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录状态变化
 */

public class LoginSuccessEvent implements Parcelable {
    private boolean isNormal;
    private boolean isManager;
    private String mtk;

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public String getMtk() {
        return mtk;
    }

    public void setMtk(String mtk) {
        this.mtk = mtk;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isNormal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManager ? (byte) 1 : (byte) 0);
        dest.writeString(this.mtk);
    }

    public LoginSuccessEvent() {

    }

    protected LoginSuccessEvent(Parcel in) {
        this.isNormal = in.readByte() != 0;
        this.isManager = in.readByte() != 0;
        // mtk may be null; writeString and readString carry a null through as null.
        this.mtk = in.readString();
    }

    public static final Creator<LoginSuccessEvent> CREATOR = new Creator<LoginSuccessEvent>() {
        @Override
        public LoginSuccessEvent createFromParcel(Parcel source) {
            return new LoginSuccessEvent(source);
        }

        @Override
        public LoginSuccessEvent[] newArray(int size) {
            return new LoginSuccessEvent[size];
        }
    };
}
