/*
 * Runs the permission check and the login request side by side from onCreate. The permission path
 * schedules runnable, which re-posts itself every 100 ms until the login answer has set isChecked.
 * Then it either opens MainActivity, connecting IoT push if enabled, or clears the stored token
 * and opens SubActivity on the login page. Pending runs are removed on back and on destroy. A
 * refused permission shows a dialog that either exits the app or asks again.
 */
package com.dormenix.shoplittlecat.pad.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dormenix.shoplittlecat.pad.R;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.CheckLoginEvent;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.httpRequestModule.ApiStores;
import com.dormenix.shoplittlecat.pad.httpRequestModule.RetrofitClient;
import com.dormenix.shoplittlecat.pad.iotModule.IotPush;
import com.dormenix.shoplittlecat.pad.utils.DialogUtils;
import com.dormenix.shoplittlecat.pad.utils.PermissionUtils;
import com.dormenix.shoplittlecat.pad.widget.CustomDialog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Entry screen. Once storage permission is held, it waits SPLASH_DISPLAY_DURATION ms (2000) and
 * for the login check, then opens MainActivity if logged in, or else the login page.
 */
public class SplashActivity extends BaseActivity {
    private static final int SPLASH_DISPLAY_DURATION = 2000;
    /**
     * Written by checkLogin's answer. A failed request counts as logged in while a "mtk" value is
     * stored.
     */
    private boolean isLogin = false;
    /**
     * Set once checkLogin has answered or failed; runnable waits for it.
     */
    private boolean isChecked = false;

    /**
     * The handler uses the looper of the thread that constructs the activity, and runnable runs on
     * that thread.
     */
    private Looper looper = Looper.myLooper();
    private Handler handler = new Handler(looper);
    /**
     * Example: permission is already held and the login answer arrives 2300 ms after start. The
     * run at 2000 ms finds isChecked false and re-posts, so do the runs at 2100 and 2200. The
     * first run after the answer goes on.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isChecked) {
                // 登录检查还没返回，稍后再看
                handler.postDelayed(this, 100);
                return;
            }
            if (isLogin) {
                // IoT push is connected only when it is enabled and an IoT URL is configured. The
                // "iotConnect" preference then records true.
                if (Constants.NEED_IOT_PUSH && !StringUtils.isEmpty(Constants.IOT_URL)) {
                    IotPush.iotConnect();
                    SPStaticUtils.put("iotConnect", true);
                }
                SplashActivity.this.turnThenFinish(MainActivity.class);
            } else {
                // Clearing "mtk" means a later failed login check sees an empty token and counts
                // as logged out.
                SPStaticUtils.put("mtk", "");
                SPStaticUtils.put("SplashActivity_login", true);
                InitViewEvent initViewEvent = new InitViewEvent();
                initViewEvent.setNavType("3");
                initViewEvent.setUrl(Constants.HOST_URL + "/login");
                Bundle bundle = new Bundle();
                bundle.putParcelable("config", initViewEvent);
                // The login page is opened with an explicit intent that carries the config bundle,
                // and the splash then finishes itself.
                Intent intent = new Intent(SplashActivity.this, SubActivity.class);
                intent.putExtras(bundle);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkPermission();
        //检查登录
        checkLogin();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancels the pending run so that leaving the splash with back does not open another
            // screen afterwards.
            handler.removeCallbacks(runnable);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    private void checkPermission() {
        // The display delay starts only once storage permission is held. checkLogin runs either
        // way.
        if (PermissionUtils.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            handler.postDelayed(runnable, SPLASH_DISPLAY_DURATION);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1110);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, matching the single permission requested. An interrupted
        // request has no results and counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handler.postDelayed(runnable, SPLASH_DISPLAY_DURATION);
        } else {
            //用户拒绝授权
            String msg = "\u65e0\u5b58\u50a8\u6743\u9650\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528,\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u76f8\u5173\u6743\u9650\uff0c\u5373\u5c06\u9000\u51faAPP";
            // One listener exits the app. The other calls checkPermission again, which either
            // requests the permission again or, if it is now held, starts the delay.
            DialogUtils.showWarningCustomDialog(this, msg, new CustomDialog.OnCustomClickListener() {
                @Override
                public void onclick(CustomDialog dialog) {
                    dialog.dismiss();
                    AppUtils.exitApp();
                }
            }, new CustomDialog.OnCustomClickListener() {
                @Override
                public void onclick(CustomDialog dialog) {
                    dialog.dismiss();
                    checkPermission();
                }
            });
        }
    }

    private void checkLogin() {
        // Sends the stored "mtk" value to the check-login endpoint. The request runs on the IO
        // scheduler and its callbacks are delivered on the main thread, where runnable reads the
        // flags they set.
        RetrofitClient.retrofit(Constants.HTTP_URL + "/").create(ApiStores.class)
                .getCheckLoginResult(SPStaticUtils.getString("mtk"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckLoginEvent>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // On failure the answer falls back to the stored token: non-empty counts
                        // as logged in.
                        isLogin = !StringUtils.isEmpty(SPStaticUtils.getString("mtk"));
                        isChecked = true;
                    }

                    @Override
                    public void onNext(CheckLoginEvent checkLoginEvent) {
                        Log.d(TAG, "onNext: " + checkLoginEvent.getResCode());
                        //resCode == 0 表示未登录
                        isLogin = checkLoginEvent.getResCode() == 0 ? false : true;
                        isChecked = true;
                    }
                });
    }
}
