/*
 * Receives the other side's reply string; both directions of the bridge use it.
 */
package com.dormenix.shoplittlecat.pad.jsbridge;

/**
 * 回调：接收对方处理结果
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
