/*
 * Carries one boolean, isChange, across Android Parcels. It is written as a single byte and read
 * back as true for any non-zero byte.
 */
package com.dormenix.shoplittlecat.pad.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 状态栏变化
 */

public class StatusEvent implements Parcelable {

    /**
     * False for an object built with the no-argument constructor until setChange is called.
     */
    private boolean isChange;

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isChange ? (byte) 1 : (byte) 0);
    }

    public StatusEvent() {
    }

    protected StatusEvent(Parcel in) {
        this.isChange = in.readByte() != 0;
    }

    public static final Creator<StatusEvent> CREATOR = new Creator<StatusEvent>() {
        @Override
        public StatusEvent createFromParcel(Parcel source) {
            return new StatusEvent(source);
        }

        @Override
        public StatusEvent[] newArray(int size) {
            return new StatusEvent[size];
        }
    };
}
