/*
 * A horizontal progress dialog on a 0-100 scale that the user cannot dismiss with back or an
 * outside touch.
 */
package com.dormenix.shoplittlecat.pad.widget;

import android.content.Context;

/**
 * 下载进度对话框，进度 0-100
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(false);
    }
}
