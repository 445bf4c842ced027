/*
 * Fills the view fields that BaseSubActivity declares from the progress page layout, then calls
 * the inherited init(). The fields are assigned first, before init() is called.
 */
package com.dormenix.shoplittlecat.pad.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dormenix.shoplittlecat.pad.R;

public class ProgressSubActivity extends BaseSubActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_sub);
        webView = findViewById(R.id.bridge_webView);
        refreshLayout = findViewById(R.id.load_and_refresh_view);
        titleBar = findViewById(R.id.title_bar);
        clickImage = findViewById(R.id.click_image);
        loadingImage = findViewById(R.id.loading_image);
        networkLinear = findViewById(R.id.network_linear);
        init();
    }
}
