/*
 * Fills SubFragment's six annotated view fields from views found by id in the inflated layout,
 * then clears them again on unbind. ButterKnife.bind returns this object, and SubFragment keeps it
 * as its Unbinder. findRequiredViewAsType throws when an id is missing or the view has the wrong
 * type.
 */
package com.dormenix.shoplittlecat.pad.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dormenix.shoplittlecat.pad.R;
import com.dormenix.shoplittlecat.pad.jsbridge.BridgeWebView;
import com.dormenix.shoplittlecat.pad.widget.CookieTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SubFragment_ViewBinding implements Unbinder {
  private SubFragment target;

  @UiThread
  public SubFragment_ViewBinding(SubFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", BridgeWebView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", CookieTitleBar.class);
    target.clickImage = Utils.findRequiredViewAsType(source, R.id.click_image, "field 'clickImage'", ImageView.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading_image, "field 'loadingImage'", RelativeLayout.class);
    target.networkLinear = Utils.findRequiredViewAsType(source, R.id.network_linear, "field 'networkLinear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubFragment target = this.target;
    // Unbinding works once only. The target is cleared before the fields, so a second call throws,
    // and afterwards the fragment holds no view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.refreshLayout = null;
    target.titleBar = null;
    target.clickImage = null;
    target.loadingImage = null;
    target.networkLinear = null;
  }
}
