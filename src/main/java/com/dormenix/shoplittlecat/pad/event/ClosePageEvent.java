/*
 * Asks for step pages to be closed; the class offers only a getter.
 */
package com.dormenix.shoplittlecat.pad.event;

/**
 * 关闭页面：step 为关闭的页面数
 */
public class ClosePageEvent {
    private int step;

    public int getStep() {
        return step;
    }
}
