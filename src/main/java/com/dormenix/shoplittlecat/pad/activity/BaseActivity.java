/*
 * Base for the app's activities: locks each screen to portrait on creation and offers two
 * navigation helpers. One starts a target for a result with optional extras; the other starts a
 * target and finishes the current screen.
 */
package com.dormenix.shoplittlecat.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class BaseActivity extends Activity {

    /**
     * Set during construction; getClass() returns the runtime subclass, so TAG is that subclass's
     * simple name, such as "MainActivity".
     */
    protected final String TAG = getClassName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    protected void turnForResult(Class<?> target, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, target);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void turnThenFinish(Class<?> target) {
        Intent i = new Intent(this, target);
        startActivity(i);
        finish();
    }



    protected String getClassName() {
        return getClass().getSimpleName();
    }


}
