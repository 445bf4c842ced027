/*
 * Carries a "more" menu item's name and int icon, both fixed at construction.
 */
package com.dormenix.shoplittlecat.pad.event;

/**
 * 更多菜单项
 */
public class MoreItemEvent {
    private String name;
    private int icon;

    public MoreItemEvent(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }
}
