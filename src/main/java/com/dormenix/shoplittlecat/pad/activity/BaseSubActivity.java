/*
 * Hosts a bridge WebView page and links it with the rest of the app in both directions. init()
 * reads the InitViewEvent passed under "config" and sets up the title bar, pull-to-refresh and
 * WebChromeClient; the view fields must be set before it runs, since it and the handlers use them
 * directly. Calls from the page arrive through the JsBridgeCallBack handlers, which open or close
 * activities, toggle back and pull behaviour, or post events. Events from EventBus, registered in
 * onStart and kept until onDestroy, are pushed into the page with send or callHandler. The flags
 * isLogin and registerBack decide what the back key does.
 */
package com.dormenix.shoplittlecat.pad.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dormenix.shoplittlecat.pad.blueModule.BlueStatusEvent;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.ClosePageEvent;
import com.dormenix.shoplittlecat.pad.event.InformWebViewEvent;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.event.LoginSuccessEvent;
import com.dormenix.shoplittlecat.pad.event.NetworkEvent;
import com.dormenix.shoplittlecat.pad.event.PostMessageEvent;
import com.dormenix.shoplittlecat.pad.iotModule.IotClickEvent;
import com.dormenix.shoplittlecat.pad.iotModule.IotMessageEvent;
import com.dormenix.shoplittlecat.pad.iotModule.IotPush;
import com.dormenix.shoplittlecat.pad.iotModule.PushMessageEvent;
import com.dormenix.shoplittlecat.pad.jsbridge.BridgeWebView;
import com.dormenix.shoplittlecat.pad.jsbridge.CallBackFunction;
import com.dormenix.shoplittlecat.pad.jsbridge.JsBridgeCallBack;
import com.dormenix.shoplittlecat.pad.utils.BaseUiUtils;
import com.dormenix.shoplittlecat.pad.utils.DialogUtils;
import com.dormenix.shoplittlecat.pad.utils.GeneralUtils;
import com.dormenix.shoplittlecat.pad.utils.KeyBoardUtils;
import com.dormenix.shoplittlecat.pad.utils.ManageBridgeWebViewUtils;
import com.dormenix.shoplittlecat.pad.utils.TakePhotoUtils;
import com.dormenix.shoplittlecat.pad.utils.ToastUtils;
import com.dormenix.shoplittlecat.pad.widget.CookieTitleBar;
import com.dormenix.shoplittlecat.pad.widget.CustomDialog;
import com.dormenix.shoplittlecat.pad.widget.ProgressWebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要使用Webview的Activity 导航栏统一
 */


public abstract class BaseSubActivity extends BaseActivity implements JsBridgeCallBack {
    /**
     * These views are dereferenced by init, the handlers and the event subscribers; only titleBar
     * gets a null check, in onReceivedTitle.
     */
    CookieTitleBar titleBar;
    SmartRefreshLayout refreshLayout;
    BridgeWebView webView;
    LinearLayout networkLinear;
    ImageView clickImage;
    RelativeLayout loadingImage;
    /**
     * Holds the value returned by GeneralUtils.twiceClickExit, which is passed back in on the next
     * back press on a login page.
     */
    private long exitTime;
    /**
     * Set by init when the config URL contains "/login"; it takes priority over registerBack in
     * pressedBack.
     */
    private boolean isLogin = false;
    /**
     * Request code for child pages opened by turnPage. A RESULT_OK from any of them reloads this
     * page. It is distinct from the chooser codes 0, 1000 and 1001 handled in onActivityResult.
     */
    private static final int SUB_TURN = 2;
    /**
     * Stored by onShowFileChooser and answered once in onActivityResult under request code 0, 1000
     * or 1001.
     */
    private ValueCallback<Uri[]> fileCallBack;


    /**
     * Page config read from the intent in init; its page name filters InformWebViewEvent, and it
     * is handed to ManageBridgeWebViewUtils.removeWebView on destroy.
     */
    InitViewEvent initViewEvent;
    /**
     * Set and cleared by the page through registerBackHandler and releaseBackHandler; when true on
     * a non-login page, the back key is handed to the page.
     */
    private boolean registerBack;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice. Because unregistering waits for onDestroy, a stopped activity
        // still receives events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ManageBridgeWebViewUtils.removeWebView(initViewEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // refreshLayout's parent must use RelativeLayout params for this cast; the bottom margin
        // is set to the navigation bar height whenever the bar is visible.
        if (BarUtils.isNavBarVisible(this)) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            param.setMargins(0, 0, 0, BarUtils.getNavBarHeight());
            refreshLayout.setLayoutParams(param);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key press is consumed here, so onBackPressed runs only through the default
        // branch of pressedBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            pressedBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //映射html结束下拉
    public void startPullDown() {

        // Shows the refresh header and then asks the page to refresh through its "pullDown"
        // handler. runOnUiThread runs its body at once when already on the UI thread, so the
        // nested call does not add a delay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setLoadmoreFinished(false);
                refreshLayout.autoRefresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.callHandler("pullDown", "", new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A reply such as {"name":"pullDown"} stops the header. An
                                // unparsable reply leaves json null, and any other name leaves the
                                // header refreshing.
                                if (json != null && json.optString("name").equals("pullDown")) {
                                    endPullDown();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void endPullDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
            }
        });
    }


    //页面跳转

    public void turnPage(InitViewEvent initViewEvent) {
        // Uses the same "config" key that init reads. isBarLoading chooses ProgressSubActivity
        // over SubActivity, and both are started with SUB_TURN so that a RESULT_OK reloads this
        // page.
        Bundle bundle = new Bundle();
        bundle.putParcelable("config", initViewEvent);
        if (initViewEvent.isBarLoading()) {
            turnForResult(ProgressSubActivity.class, SUB_TURN, bundle);
        } else {
            turnForResult(SubActivity.class, SUB_TURN, bundle);
        }
    }

    //页面关闭
    public void closePage(ClosePageEvent closePageEvent) {

        // A step of 1 finishes only this activity. Any other positive step calls finishActivity on
        // the current top activity that many times; for example, step 3 runs it three times. A
        // step of 0 or below closes nothing.
        if (closePageEvent.getStep() == 1) { //关闭当前窗口
            this.finish();
        } else { //一次性关闭多个页面
            for (int i = 0; i < closePageEvent.getStep(); i++) {
                ActivityUtils.finishActivity(ActivityUtils.getTopActivity());
            }
        }
    }

    //页面后退处理
    public void registerBack() {
        registerBack = true;
    }

    public void releaseBack() {
        registerBack = false;
    }

    /**
     * h5 事件通知 eventbus 使用 ThreadMode.MAIN
     *
     * @param postMessageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostMessageEvent postMessageEvent) {
        // Every registered BaseSubActivity receives this event, including ones in the background,
        // so each open page gets the data. ThreadMode.MAIN already delivers on the main thread, so
        // the runOnUiThread body runs immediately.
        final String data = postMessageEvent.getData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.send(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {


                    }
                });
            }
        });

    }

    /**
     * iframe 事件通知
     *
     * @param informWebViewEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInformWebViewEvent(InformWebViewEvent informWebViewEvent) {
        final String data = informWebViewEvent.getData();
        String name = informWebViewEvent.getName();
        // Only the page whose config pageName equals the event name forwards the data; events for
        // other pages are dropped.
        if (!name.equals(initViewEvent.getPageName())) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.send(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {


                    }
                });
            }
        });

    }

    /**
     * 推送消息
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageEvent(PushMessageEvent messageEvent) {
        final String data = messageEvent.getMessage();
        final IotMessageEvent.MainBody.Data data1 = GsonUtils.fromJson(data, IotMessageEvent.MainBody.Data.class);
        if (data == null || data.length() <= 0) return;

        // A "kickout" push only acts when its mtk matches the stored "mtk"; if they differ, the
        // method returns and does nothing. Any other bus code forwards the raw message string to
        // the page's "pushMessage" handler.
        if (StringUtils.equals("kickout", data1.getHeaders().getBusCode())) {
            if (StringUtils.equals(SPStaticUtils.getString("mtk"), data1.getBody().getMtk())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.callHandler("forceToExit", "", new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                    }
                });
                // Dismisses any exit dialog that is already showing before the force-exit dialog
                // opens.
                if (DialogUtils.exitCustomDialog != null && DialogUtils.exitCustomDialog.isShowing()) {
                    DialogUtils.exitCustomDialog.dismiss();
                }
                DialogUtils.showForceToExitCustomDialog(this, data1.getBody().getContent(), new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onclick(CustomDialog alertDialog) {
                        alertDialog.dismiss();
                        // Builds the login page config by hand under the same "config" key. The
                        // page is started without a result, so SUB_TURN reloading does not apply.
                        InitViewEvent initViewEvent = new InitViewEvent();
                        initViewEvent.setNavType("3");
                        initViewEvent.setUrl(Constants.HOST_URL + "/login");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("config", initViewEvent);
                        Intent intent = new Intent(BaseSubActivity.this, SubActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }
            return;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.callHandler("pushMessage", data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                }
            });
        }

    }

    /**
     * 蓝牙消息push
     *
     * @param blueStatusEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlueStatusEvent(BlueStatusEvent blueStatusEvent) {

        final String data = blueStatusEvent.getStatus();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Bluetooth status string is passed unchanged to the page's
                // "bluetoothConnectedStatus" handler.
                webView.callHandler("bluetoothConnectedStatus", data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent loginSuccessEvent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every open BaseSubActivity gets this event and finishes. Delivery is in turn on
                // the main thread, so the first one that sees the "SplashActivity_login" flag
                // opens MainActivity and clears the flag, and the rest simply finish.
                if (SPStaticUtils.getBoolean("SplashActivity_login", false)) {
                    turnThenFinish(MainActivity.class);
                    SPStaticUtils.put("SplashActivity_login", false);
                } else {
                    finish();
                }

            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangePush(NetworkEvent networkEvent) {
        // The offline banner is visible only while the latest NetworkEvent reports no connection.
        boolean isConnect = networkEvent.isConnect();
        if (!isConnect) {
            networkLinear.setVisibility(View.VISIBLE);
        } else {
            networkLinear.setVisibility(View.GONE);
        }
    }


    /**
     * Checks in order: a login page uses the double-press exit, then a page-registered back calls
     * the page's "callBack" handler, and otherwise the system back runs. For example, a login page
     * with registerBack true still uses the double-press exit.
     */
    private void pressedBack() {
        if (isLogin) {
            exitTime = GeneralUtils.twiceClickExit(exitTime);
        } else if (registerBack) { //页面注册后退 由h5处理后退
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.callHandler("callBack", "", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            });
        } else {//默认页面后退
            onBackPressed();
        }
    }

    protected void init() {

        // The intent must carry extras holding a "config" parcel, as turnPage and the force-exit
        // dialog provide.
        initViewEvent = getIntent().getExtras().getParcelable("config");
        // contains() matches anywhere in the URL, so ".../login?from=x" also counts. A login page
        // clears the "iotConnect" preference and disconnects IotPush.
        if (initViewEvent.getUrl().contains("/login")) {
            isLogin = true;
            SPStaticUtils.put("iotConnect", false);
            IotPush.disConnect();
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pressedBack();
            }
        };
        // A pull gesture resets the load-more flag and hands the refresh to startPullDown, which
        // ends only when the page replies.
        OnRefreshListener onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshLayout.setLoadmoreFinished(false);
                startPullDown();

            }
        };
        // isSetTitle is captured by the chrome client below: when it is false, each title the page
        // reports replaces the bar title.
        boolean isSetTitle = BaseUiUtils.initBaseView(initViewEvent, titleBar, refreshLayout, webView, this, onClickListener, onRefreshListener, clickImage, loadingImage, this);
        if (initViewEvent.getUrl().contains("/about")) {
            // Returning false leaves the long press unconsumed, so the view's default long-press
            // handling still runs on "/about" pages.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        KeyBoardUtils.getInstance(this).changeForKeyBoard();
        if (initViewEvent.getUrl().contains("/messageCenter")) { //消息界面

            // Opening the message center posts an IotClickEvent to whatever subscribers are
            // registered.
            EventBus.getDefault().post(new IotClickEvent());

        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!isSetTitle && titleBar != null) {
                    titleBar.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a ProgressWebView has a progress view: it is hidden at 100 and otherwise
                // set to the current value.
                if (webView instanceof ProgressWebView) {
                    if (newProgress == 100) {
                        ((ProgressWebView) webView).getProgressView().setVisibility(View.GONE);
                    } else {
                        ((ProgressWebView) webView).getProgressView().setProgress(newProgress);
                    }
                }
            }

            //解决input type="file" 不能选图及拍照
            //图片选择
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the callback will be invoked, so
                // onActivityResult must answer fileCallBack exactly once.
                fileCallBack = filePathCallback;
                TakePhotoUtils.doPhoto(BaseSubActivity.this, BaseSubActivity.this, fileCallBack);
                return true;
            }


        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing null to the chooser callback cancels the selection. Code 0 answers with
        // Uri.EMPTY, 1001 answers with the picked Uri, and 1000 turns the camera thumbnail in the
        // "data" extra into a Uri through TakePhotoUtils.
        switch (requestCode) {
            case SUB_TURN:
                if (resultCode == RESULT_OK) {
                    webView.reload();
                }
                break;
            case 0:
                fileCallBack.onReceiveValue(new Uri[]{Uri.EMPTY});
                break;
            case 1001: // 相册
                if (data != null) {
                    Log.d(TAG, "" + data.getData());
                    fileCallBack.onReceiveValue(new Uri[]{data.getData()});
                } else {
                    fileCallBack.onReceiveValue(null);
                }
                break;
            case 1000: //拍照

                if (data != null && data.getExtras() != null) {
                    Bitmap newbitmap = (Bitmap) data.getExtras().get("data");
                    Uri imgurl = TakePhotoUtils.getUriFromBitmap(this, newbitmap);
                    Log.d(TAG, "" + imgurl);
                    fileCallBack.onReceiveValue(new Uri[]{imgurl});
                } else {
                    fileCallBack.onReceiveValue(null);
                }
                break;
        }

    }


    @Override
    public void defaultHandler(String data, CallBackFunction function) {
        // Posts a PostMessageEvent, so onMessageEvent in every registered BaseSubActivity,
        // including this one, sends the data to its page. The bridge callback is not answered.
        PostMessageEvent postMessageEvent = new PostMessageEvent();
        postMessageEvent.setData(data);
        EventBus.getDefault().post(postMessageEvent);

    }

    //打开新网页

    @Override
    public void newWindowHandler(String data, CallBackFunction function) {
        // The page's JSON is mapped onto InitViewEvent and opened as a child page through
        // turnPage.
        InitViewEvent turnPageEvent = GsonUtils.fromJson(data, InitViewEvent.class);
        turnPage(turnPageEvent);
    }


    //关闭当前网页
    @Override
    public void closeWindowHandler(String data, CallBackFunction function) {
        // The page's JSON is mapped onto ClosePageEvent, and its step count decides how many
        // activities close.
        closePage(GsonUtils.fromJson(data, ClosePageEvent.class));

    }

    /**
     * 注册后退页面
     *
     * @param data
     * @param function
     */
    @Override
    public void registerBackHandler(String data, CallBackFunction function) {
        registerBack();
    }

    //释放后退页面
    @Override
    public void releaseBackHandler(String data, CallBackFunction function) {
        releaseBack();

    }

    //提示文字
    @Override
    @SuppressLint("ShowToast")
    public void toastHandler(String data, CallBackFunction function) {
        // The Toast is created here without show(), which is what the ShowToast lint check flags;
        // it is handed to ToastUtils.showToast along with the text.
        ToastUtils.showToast(data, Toast.makeText(this, data, Toast.LENGTH_LONG), 1000);

    }

    //注册下拉 结束下拉
    @Override
    public void registerPullHandler(String data, CallBackFunction function) {
        // Registering the pull disables native refresh, header translation and overscroll so the
        // page handles pulling itself; releasePullHandler turns all three back on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setEnableOverScrollDrag(false);


    }

    @Override
    public void releasePullHandler(String data, CallBackFunction function) {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableOverScrollDrag(true);

    }

    @Override
    public void checkUpdateHandler(String data, CallBackFunction function) {

    }


}
