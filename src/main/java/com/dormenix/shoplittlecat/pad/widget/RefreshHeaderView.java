/*
 * A pull-to-refresh header for SmartRefreshLayout that shows one centred line of text and swaps it
 * as the refresh state changes. The layout calls onStateChanged on each transition. Only the pull,
 * release and refreshing states change the text, so any other state leaves the last text in place.
 */
package com.dormenix.shoplittlecat.pad.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 下拉刷新头：文字随刷新状态变化
 */
public class RefreshHeaderView extends SimpleComponent implements RefreshHeader {

    private TextView textView;

    public RefreshHeaderView(Context context) {
        super(context, null, 0);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#1a1a1a"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        addView(textView);
        // The initial text matches the PullDownToRefresh state, shown before any state change
        // arrives.
        textView.setText("下拉刷新");
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                textView.setText("下拉刷新");
                break;
            case ReleaseToRefresh:
                textView.setText("释放立即刷新");
                break;
            case Refreshing:
                textView.setText("正在刷新...");
                break;
            // All other states keep the text that was last shown.
            default:
                break;
        }
    }
}
