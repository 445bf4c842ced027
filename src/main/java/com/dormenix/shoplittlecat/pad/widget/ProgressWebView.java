/*
 * A BridgeWebView with a horizontal progress bar laid over the top of the page. Callers reach the
 * bar through getProgressView and set its progress on the 0-100 scale fixed here.
 */
package com.dormenix.shoplittlecat.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dormenix.shoplittlecat.pad.jsbridge.BridgeWebView;

/**
 * 顶部带加载进度条的 BridgeWebView
 */
public class ProgressWebView extends BridgeWebView {

    private ProgressBar progressView;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        // The four-argument params give the bar full width, an 8px height and the position x 0, y
        // 0.
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8, 0, 0));
    }

    public ProgressBar getProgressView() {
        return progressView;
    }
}
