/*
 * Serializable holder for a device activation flag. The no-argument constructor leaves it false,
 * and the other constructor sets it directly.
 */
package com.dormenix.mqttconnectionlibrary.entity;

import java.io.Serializable;

/**
 * 设备激活状态关联类
 */
public class ActivedState implements Serializable {
    public ActivedState(boolean isActived){
        this.isActived = isActived;
    }
    public ActivedState() {
    }
    private boolean isActived;

    public boolean isActived() {
        return isActived;
    }

    public void setActived(boolean actived) {
        isActived = actived;
    }
}
