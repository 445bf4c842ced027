/*
 * Describes how a screen should be set up and carries those settings across Android Parcels. The
 * settings cover title, colors, back button, page address, bar style, pull-down, tool entries and
 * page name. Several getters normalise raw values instead of returning them: empty title or title
 * color become null, bar color loses any '#', and the address is expanded based on its form and
 * the isLocal flag. writeToParcel and the Parcel constructor walk all fourteen fields in one fixed
 * order, so a new field must be added to both at the same spot.
 */
package com.dormenix.shoplittlecat.pad.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormenix.shoplittlecat.pad.constant.Constants;

import java.util.List;

/**
 * 初始化View
 */

public class InitViewEvent implements Parcelable {

    /**
     * title : 微信授权登录
     * titleColor : #ff0000
     * hasBack : true
     * barColor : 00ff00
     * pullDown : false
     * navType : default
     */

    private String title;
    private String titleColor;
    /**
     * These initial values apply only to objects built with the no-argument constructor; the
     * Parcel constructor overwrites every field.
     */
    private boolean hasBack = false;
    private String url;
    private String barColor;
    /**
     * Starts at 1; no range is checked by the setter.
     */
    private int opacity = 1;
    private boolean pullDown = false;
    private String navType;
    /**
     * Decides in getUrl whether url names a file under the app's assets or a web address.
     */
    private boolean isLocal = false;
    //导航条loading样式
    private boolean barLoading = false;
    private boolean isNotificationTurn = false;
    private List<ToolswayBean> toolsWay;
    private String pageName;
    /**
     * Starts true, unlike the other flags here, which start false.
     */
    private boolean pageIsRepeat = true;

    public boolean isNotificationTurn() {
        return isNotificationTurn;
    }

    public void setNotificationTurn(boolean notificationTurn) {
        isNotificationTurn = notificationTurn;
    }

    public String getTitle() {
        // Null and empty text both yield null, so callers need only a null check; a title of " "
        // has length 1 and is returned unchanged.
        if (title == null || title.isEmpty() || title.equals("") || title.length() <= 0) {
            return null;
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        if (titleColor == null || titleColor.isEmpty() || titleColor.equals("") || titleColor.length() <= 0) {
            return null;
        }
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public boolean isHasBack() {
        return hasBack;
    }

    public void setHasBack(boolean hasBack) {
        this.hasBack = hasBack;
    }

    /**
     * setUrl stores the raw value and the full address is derived here on every call.
     */
    public String getUrl() {
        if (url != null) {
            if (isLocal) {
                return "file:///android_asset/" + url;
            } else {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return url;
                } else if (url.startsWith("www")) {
                    return "http://" + url;
                } else if (url.startsWith("/")) {
                    // A root-relative path such as "/shop/list" is joined onto Constants.HOST_URL
                    // exactly as given.
                    return Constants.HOST_URL + url;
                } else {
                    // Any other form, e.g. "shop/list", yields a single space, as does a null url
                    // below, so this getter never returns null.
                    return " ";
                }
            }

        }
        return " ";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBarColor() {
        if (barColor == null || barColor.isEmpty()) {
            return null;
        }
        // Every '#' is removed, so "#00ff00" and "00ff00" both come back as "00ff00"; an empty
        // string was already turned into null above.
        if (barColor.contains("#")) {
            return barColor.replace("#", "");
        }
        return barColor;
    }

    public void setBarColor(String barColor) {
        this.barColor = barColor;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public boolean isPullDown() {
        return pullDown;
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public String getNavType() {
        return navType;
    }

    public void setNavType(String navType) {
        this.navType = navType;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public List<ToolswayBean> getToolsWay() {
        return toolsWay;
    }

    public void setToolsWay(List<ToolswayBean> toolsWay) {
        this.toolsWay = toolsWay;
    }

    public boolean isBarLoading() {
        return barLoading;
    }

    public void setBarLoading(boolean barLoading) {
        this.barLoading = barLoading;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isPageIsRepeat() {
        return pageIsRepeat;
    }

    public void setPageIsRepeat(boolean pageIsRepeat) {
        this.pageIsRepeat = pageIsRepeat;
    }

    public static class ToolswayBean implements Parcelable {
        /**
         * icon : 首页
         * text : 小黑板
         * name :
         */

        private String icon;
        private String text;
        private String name;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.icon);
            dest.writeString(this.text);
            dest.writeString(this.name);
        }

        public ToolswayBean() {
        }

        protected ToolswayBean(Parcel in) {
            this.icon = in.readString();
            this.text = in.readString();
            this.name = in.readString();
        }

        public static final Creator<ToolswayBean> CREATOR = new Creator<ToolswayBean>() {
            @Override
            public ToolswayBean createFromParcel(Parcel source) {
                return new ToolswayBean(source);
            }

            @Override
            public ToolswayBean[] newArray(int size) {
                return new ToolswayBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.titleColor);
        dest.writeByte(this.hasBack ? (byte) 1 : (byte) 0);
        // The raw url is written, not the getUrl result, so a copy read back still applies the
        // same normalisation on its own getUrl calls.
        dest.writeString(this.url);
        dest.writeString(this.barColor);
        dest.writeInt(this.opacity);
        dest.writeByte(this.pullDown ? (byte) 1 : (byte) 0);
        dest.writeString(this.navType);
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.barLoading ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNotificationTurn ? (byte) 1 : (byte) 0);
        // The tool list is written as a typed list, and the constructor rebuilds it through
        // ToolswayBean.CREATOR; a null list comes back as null.
        dest.writeTypedList(this.toolsWay);
        dest.writeString(this.pageName);
        dest.writeByte(this.pageIsRepeat ? (byte) 1 : (byte) 0);
    }

    public InitViewEvent() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; each boolean comes back true for any
     * non-zero byte.
     */
    protected InitViewEvent(Parcel in) {
        this.title = in.readString();
        this.titleColor = in.readString();
        this.hasBack = in.readByte() != 0;
        this.url = in.readString();
        this.barColor = in.readString();
        this.opacity = in.readInt();
        this.pullDown = in.readByte() != 0;
        this.navType = in.readString();
        this.isLocal = in.readByte() != 0;
        this.barLoading = in.readByte() != 0;
        this.isNotificationTurn = in.readByte() != 0;
        this.toolsWay = in.createTypedArrayList(ToolswayBean.CREATOR);
        this.pageName = in.readString();
        this.pageIsRepeat = in.readByte() != 0;
    }

    public static final Parcelable.Creator<InitViewEvent> CREATOR = new Parcelable
            .Creator<InitViewEvent>() {
        @Override
        public InitViewEvent createFromParcel(Parcel source) {
            return new InitViewEvent(source);
        }

        @Override
        public InitViewEvent[] newArray(int size) {
            return new InitViewEvent[size];
        }
    };
}
