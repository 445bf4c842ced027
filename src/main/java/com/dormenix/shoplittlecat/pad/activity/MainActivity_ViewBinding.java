/*
 * Assigns MainActivity's five menu views from their layout ids and clears them again on unbind.
 * The one-argument constructor looks the views up under the window's decor view. Each lookup is
 * required, so a missing id or a view of the wrong type fails at bind time. unbind can run only
 * once.
 */
package com.dormenix.shoplittlecat.pad.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dormenix.shoplittlecat.pad.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mainMenu = Utils.findRequiredViewAsType(source, R.id.main_menu, "field 'mainMenu'", RadioGroup.class);
    target.receptionBtn = Utils.findRequiredViewAsType(source, R.id.reception_btn, "field 'receptionBtn'", RadioButton.class);
    target.memberBtn = Utils.findRequiredViewAsType(source, R.id.school_btn, "field 'memberBtn'", RadioButton.class);
    target.customerBtn = Utils.findRequiredViewAsType(source, R.id.kq_btn, "field 'customerBtn'", RadioButton.class);
    target.mineBtn = Utils.findRequiredViewAsType(source, R.id.mine_btn, "field 'mineBtn'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainMenu = null;
    target.receptionBtn = null;
    target.memberBtn = null;
    target.customerBtn = null;
    target.mineBtn = null;
  }
}
