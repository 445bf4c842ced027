/*
 * Sets up a page screen built from a CookieTitleBar, a SmartRefreshLayout and a BridgeWebView,
 * driven by the settings in an InitViewEvent. initBaseView sets up the title bar first, then the
 * refresh layout and the JS bridge, and last the web view, which also starts the first load. The
 * static mTimer and isFinish are shared by every web view set up here. Each page start arms a 10 s
 * timeout that loads the error page, and each page finish cancels it and marks the load as done,
 * which onReceivedError checks. The error and no-network pages show a retry image that reloads the
 * event's URL.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dormenix.shoplittlecat.pad.R;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.event.MoreItemEvent;
import com.dormenix.shoplittlecat.pad.jsbridge.BridgeWebView;
import com.dormenix.shoplittlecat.pad.jsbridge.BridgeWebViewClient;
import com.dormenix.shoplittlecat.pad.jsbridge.CallBackFunction;
import com.dormenix.shoplittlecat.pad.jsbridge.InitJsBridge;
import com.dormenix.shoplittlecat.pad.jsbridge.JsBridgeCallBack;
import com.dormenix.shoplittlecat.pad.widget.CookieTitleBar;
import com.dormenix.shoplittlecat.pad.widget.CustomDialog;
import com.dormenix.shoplittlecat.pad.widget.PopWindow;
import com.dormenix.shoplittlecat.pad.widget.RefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class BaseUiUtils {

    /**
     * There is one timer for all pages. Starting any page load cancels the running timer, so only
     * the most recent load can time out.
     */
    private static CountDownTimer mTimer;
    /**
     * This is false from each page start or retry tap until onPageFinished. While it is true,
     * onReceivedError leaves the shown page in place.
     */
    private static boolean isFinish = false; // 可以用来判断网页是否加载完毕


    /**
     * 返回页面是否加载完毕
     *
     * @return true：加载完毕  false:没有加载完毕
     */
    public static boolean isIsFinish() {
        return isFinish;
    }

    /**
     * This writes the same static flag that the WebViewClient callbacks read and set, so a caller
     * can change how the next error is handled.
     */
    public static void setIsFinish(boolean isFinish) {
        BaseUiUtils.isFinish = isFinish;
    }


    /**
     * The order matters. hsTitle must be known before initWebView so that onReceivedTitle does not
     * overwrite a title the event set. The bridge is initialised before initWebView installs its
     * client and makes the first loadUrl call.
     */
    public static boolean initBaseView(InitViewEvent initViewEvent,
                                       CookieTitleBar cookieTitleBar,
                                       SmartRefreshLayout smartRefreshLayout,
                                       final BridgeWebView bridgeWebView,
                                       final Activity activity,
                                       View.OnClickListener barClickListener,
                                       OnRefreshListener refreshListener,
                                       final ImageView clickImage,
                                       final RelativeLayout rlWebLoading, JsBridgeCallBack jsBridgeCallBack) {

        // This is true only when the event carried a non-null title, and it is also what
        // initBaseView returns.
        boolean hsTitle = initTitleBar(initViewEvent, cookieTitleBar, smartRefreshLayout, bridgeWebView,
                activity, barClickListener);
        initRefreshLayout(initViewEvent, smartRefreshLayout, activity, refreshListener);

        InitJsBridge.init(bridgeWebView, jsBridgeCallBack);
        initWebView(initViewEvent, cookieTitleBar, bridgeWebView, clickImage, rlWebLoading, activity, hsTitle);

        return hsTitle;
    }


    /**
     * Example: navType "2" with no barColor keeps the transparent background set by
     * showNavTypeTwo, because the white default is skipped for "2". navType "3" collapses the bar
     * to height 0. A null navType gets neither treatment, so the bar is white unless barColor is
     * given.
     */
    private static boolean initTitleBar(InitViewEvent initViewEvent, CookieTitleBar cookieTitleBar, SmartRefreshLayout smartRefreshLayout,
                                        final BridgeWebView bridgeWebView, final Activity activity, View.OnClickListener clickListener) {

        boolean hsTitle = false;
        cookieTitleBar.setImmersive(activity.getWindow());

        // The null check comes first because navType may be absent, and equals is called on the
        // value itself.
        if (initViewEvent.getNavType() != null && initViewEvent.getNavType().equals("2")) {
            showNavTypeTwo(bridgeWebView, cookieTitleBar, activity);
        }

        if (initViewEvent.getNavType() != null && initViewEvent.getNavType().equals("3")) {
            cookieTitleBar.setHeight(0);
        }

        //设置titleBar 背景色
        if (initViewEvent.getBarColor() != null) {
            // An explicit barColor wins over both the white default and the transparent start of
            // navType "2".
            cookieTitleBar.setOpacityBackgroundColor(initViewEvent.getOpacity(), initViewEvent.getBarColor());
        } else if (!"2".equals(initViewEvent.getNavType())) {
            cookieTitleBar.setBackgroundColor(Color.WHITE);
        }

        //设置title
        if (initViewEvent.getTitle() != null) {
            cookieTitleBar.setTitle(initViewEvent.getTitle());
            hsTitle = true;
        }

        //设置title颜色
        if (initViewEvent.getTitleColor() != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as a name it does not know or a bad hex form.
            cookieTitleBar.setTitleColor(Color.parseColor(initViewEvent.getTitleColor()));
        }

        //设置返回按钮
        if (initViewEvent.isHasBack()) {
            // The back icon is shown whenever hasBack is set, even when no listener is given. In
            // that case the icon gets no click handler.
            cookieTitleBar.setLeftImageResource(R.mipmap.ic_back);
            if (clickListener != null) {
                cookieTitleBar.setLeftClickListener(clickListener);
            }
        }

        // This runs after the title and colours are set, so the right-hand actions are added to a
        // bar that is already configured.
        showRightMenu(initViewEvent, cookieTitleBar, activity, bridgeWebView);

        //设置状态栏字体是黑色
        BarUtils.setStatusBarLightMode(activity.getWindow(), true);

        return hsTitle;
    }

    /**
     * The pull-down flag switches overscroll, refresh and header translation together. Load-more
     * and footer translation are always off, and the content ignores touches while a refresh or
     * load is running.
     */
    private static void initRefreshLayout(InitViewEvent fromJsInitViewBean,
                                          SmartRefreshLayout smartRefreshLayout, Activity activity, OnRefreshListener onRefreshListener) {
        smartRefreshLayout.setEnableOverScrollDrag(fromJsInitViewBean.isPullDown());
        smartRefreshLayout.setEnableRefresh(fromJsInitViewBean.isPullDown()); //开启刷新
        smartRefreshLayout.setEnableHeaderTranslationContent(fromJsInitViewBean.isPullDown()); //下拉刷时下拉头是否可以覆盖内容
        smartRefreshLayout.setEnableLoadmore(false);                 //关闭加载更多功能
        smartRefreshLayout.setEnableFooterTranslationContent(false); //上拉加载时头是否可以覆盖内容
        smartRefreshLayout.setEnableAutoLoadmore(false);             //关闭自动加载功能
        smartRefreshLayout.setRefreshHeader(new RefreshHeaderView(activity)); //自定义下拉刷新
        smartRefreshLayout.setOnRefreshListener(onRefreshListener); //刷新事件

        smartRefreshLayout.setDisableContentWhenRefresh(true); //是否在刷新的时候禁止列表的操作【可让是否在刷新的时候禁止列表的操作】
        smartRefreshLayout.setDisableContentWhenLoading(true); //是否在加载的时候禁止列表的操作【可让是否在加载的时候禁止列表的操作】
    }

    private static void initWebView(final InitViewEvent initViewEvent,
                                    final CookieTitleBar cookieTitleBar,
                                    final BridgeWebView bridgeWebView, final ImageView clickImage, final RelativeLayout rlWebLoading, final Activity activity, final boolean hasTitle) {

        // 1.禁止长按停留
        bridgeWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView never starts its default
                // long-press handling.
                return true;
            }
        });

        // 2.设置webview  ua
        String mUa1 = bridgeWebView.getSettings().getUserAgentString();
        // The marker is appended to whatever user agent string is current. Running this twice on
        // the same WebView would append it twice.
        bridgeWebView.getSettings().setUserAgentString(mUa1 + ";dormenix");
        bridgeWebView.getSettings().setUseWideViewPort(true);

        //开启DOM存储
        bridgeWebView.getSettings().setDomStorageEnabled(true);
        //设置页面字体大小
        bridgeWebView.getSettings().setTextZoom(100);
        // 5.首次适配加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, which is why the version check is
            // needed.
            bridgeWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置缓存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The app cache is set up only on API 23 and above, in a cache folder under the app's
            // files directory.
            String appCachePath = activity.getFilesDir().getAbsolutePath() + "/cache/";
            bridgeWebView.getSettings().setAppCachePath(appCachePath);
            bridgeWebView.getSettings().setAppCacheEnabled(true);
        }

        bridgeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page's own title fills the bar only when the event gave no title.
                if (!hasTitle) {
                    cookieTitleBar.setTitle(s);
                }
            }
        });

        // 3.设置webViewClient
        bridgeWebView.setWebViewClient(new BridgeWebViewClient(bridgeWebView) {

            //页面开始加载时调用
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                //显示webView加载时的进度动画
                rlWebLoading.setVisibility(View.VISIBLE);
                if (mTimer != null) {
                    mTimer.cancel();
                }
                //params[0]代表连续调用的总时间，这里是10s
                //params[1]代表间隔调用onTick的时间，这里是1s也就是10s内会调用10次onTick
                mTimer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long l) {
                        //每隔1s调用一次这里,l的值也会减少1000，
                    }

                    @Override
                    public void onFinish() {
                        //请求超时要做的操作
                        loadErrorWebView(initViewEvent, webView, clickImage);
                    }
                };
                // Each page start stops the timer of the load before it, then creates and starts a
                // fresh 10 s timer in the shared mTimer field.
                mTimer.start();
                //每次开始加载的时候都把这个变量置为未加载完成
                isFinish = false;
            }

            //页面加载完毕
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Cancelling the timer first stops a finished page from being replaced by the
                // timeout error page.
                super.onPageFinished(webView, url);
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // The finished page's event and activity are passed to
                // ManageBridgeWebViewUtils.addWebView.
                ManageBridgeWebViewUtils.addWebView(initViewEvent, activity);
                isFinish = true;//网页加载完毕
                //延迟加载进度条 0.5s 消失
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlWebLoading.setVisibility(View.GONE);
                    }
                }, 500);
            }


            // This overload of onReceivedError is only called by the system on API 23 and above,
            // so older devices never reach this error routing.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                rlWebLoading.setVisibility(View.GONE);
                // Errors after a finished load, or of a subresource, keep the page shown instead of
                // swapping in an error page.
                if (isIsFinish() || !request.isForMainFrame()) {
                    //加载完毕的情况
                    Log.d("errorWebView", "onReceivedError:  page is finish :return");
                    return;
                }
                // If connectivity is lost, the no-network page is shown. Otherwise the error is
                // treated as a page failure and the generic error page is loaded.
                if (!NetworkUtils.isConnected()) {
                    loadNoNetworkWebView(initViewEvent, bridgeWebView, clickImage);
                } else {
                    loadErrorWebView(initViewEvent, webView, clickImage);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link is handled here and never passed on to the bridge client.
                if (url.startsWith("tel:")) {
                    // On a device that cannot make calls, the link is swallowed without any
                    // feedback.
                    if (!PhoneUtils.isPhone()) {
                        return true;
                    }
                    if (!PermissionUtils.checkPermission(activity, new String[]{Manifest.permission.CALL_PHONE})) {
                        // If the permission is missing, it is requested with request code 1234 and
                        // this tap is dropped. The user has to tap the link again after granting
                        // it.
                        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1234);
                        return true;
                    }
                    // The number is everything after the last colon. For example, "tel:12345"
                    // gives "12345".
                    String subTel = url.substring(url.lastIndexOf(":") + 1, url.length());
                    String warnDialog = "确定拨打电话 " + subTel;
                    DialogUtils.showWarningCustomDialog(activity, warnDialog, new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onclick(CustomDialog customDialog) {
                            customDialog.dismiss();
                            // The permission is checked again when the user confirms, because it
                            // may have been revoked while the dialog was open.
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            PhoneUtils.call(subTel);
                        }
                    }, new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onclick(CustomDialog customDialog) {
                            customDialog.dismiss();
                        }
                    });
                    return true;
                }
                // Every link other than tel: goes through the normal bridge client handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        //首次加载网页
        if (NetworkUtils.isConnected()) {
            clickImage.setVisibility(View.GONE);
            bridgeWebView.loadUrl(initViewEvent.getUrl());
        } else {
            loadNoNetworkWebView(initViewEvent, bridgeWebView, clickImage);
        }
    }

    /**
     * 透明状态栏效果
     *
     * @param bridgeWebView
     * @param cookieTitleBar
     * @param activity
     */
    private static void showNavTypeTwo(BridgeWebView bridgeWebView, final CookieTitleBar cookieTitleBar, final Activity activity) {
        //titleBar 背景设置为透明色
        cookieTitleBar.setBackgroundColor(Color.TRANSPARENT);
        //android  6.0 以下监听不到webView滑动事件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //给WebView设置滚动监  里面的计算方法可以当做一个固定写法
            bridgeWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                // The vertical scroll drives both the bar background alpha and the title colour.
                // Example: scrollY 300 gives d = 300/450 ≈ 0.667, which is above 0.6, so the title
                // turns white and alpha becomes (int)(255 × 0.667) = 170. scrollY 900 gives d = 2,
                // which is clamped to 1, so alpha is 255.
                @Override
                public void onScrollChange(View view, int x, int scrollY, int oldScrollX, int oldScrollY) {
                    //webView 向下滚动后设置titleBar背景
                    if (scrollY > 0) {
                        cookieTitleBar.setBackgroundResource(R.color.theme);
                    }
                    float alpha = 0 + scrollY;
                    //滚动到450时背景完全不透明
                    float d = alpha / 450;
                    // The title switches to white once d passes 0.6, that is, when scrollY is
                    // above 270.
                    if (d > 0.6) {
                        cookieTitleBar.setTitleColor(ContextCompat.getColor(activity, R.color.white));
                    } else {
                        cookieTitleBar.setTitleColor(Color.parseColor("#1a1a1a"));
                    }
                    // Clamping keeps the alpha passed to changeAlpha within 0–255.
                    if (d > 1)
                        d = 1;
                    if (d < 0)
                        d = 0;

                    // 实现渐变
                    cookieTitleBar.setBackgroundColor(CookieTitleBar.changeAlpha(ContextCompat.getColor(activity, R.color.theme), (int) (255 * 1 * d)));

                }
            });
        }
    }

    /**
     * 显示右上角按钮组
     *
     * @param activity
     * @param cookieTitleBar
     */
    private static void showRightMenu(final InitViewEvent initViewEvent, final CookieTitleBar cookieTitleBar, final Activity activity, final BridgeWebView bridgeWebView) {

        // This is a one-element array so the anonymous actions can update a captured last-click
        // time. The array is shared by the actions created in this call.
        final long[] mLastClickTime = {0};

        final List<InitViewEvent.ToolswayBean> toolswayBean = initViewEvent.getToolsWay();
        // With no tools configured, no right-hand action is added to the bar.
        if (toolswayBean == null || toolswayBean.size() == 0) {
            Log.d("GeneraUtils", "toolsWayBean is null");
            return;
        }
        // A single tool becomes one action: an icon from its icon URL if that is non-empty,
        // otherwise its text. Both forms call clickRightMenu.
        if (toolswayBean.size() == 1) {
            //设置Icon,先判断iconUrl 是为空，不为空则使用网络加载图片，为空则显示文字
            if (!StringUtils.isEmpty(toolswayBean.get(0).getIcon())) {
                cookieTitleBar.addAction(new CookieTitleBar.UrlAction(toolswayBean.get(0).getIcon()) {
                    @Override
                    public void performAction(View view) {
                        clickRightMenu(mLastClickTime, bridgeWebView, toolswayBean);
                    }
                });
            } else {
                cookieTitleBar.addAction(new CookieTitleBar.TextAction(toolswayBean.get(0).getText()) {
                    @Override
                    public void performAction(View view) {
                        clickRightMenu(mLastClickTime, bridgeWebView, toolswayBean);
                    }
                });
            }
        } else {
            //显示popMenu ,先用图片
            cookieTitleBar.addAction(new CookieTitleBar.ImageAction(R.mipmap.ic_back) {
                @Override
                public void performAction(View view) {
                    // When there are several tools, the popup list is rebuilt from every tool's
                    // text on each tap, in the same order as the tools.
                    final List<MoreItemEvent> moreItemList = new ArrayList<>();
                    for (int i = 0; i < toolswayBean.size(); i++) {
                        String name = toolswayBean.get(i).getText();
                        if (name.equals("case")) {
                        }
                        moreItemList.add(new MoreItemEvent(name, R.mipmap.ic_back));
                    }
                    // 更多功能显示
                    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // 选中了moreItem中的一项，找到该项所对应的 下标
                            String text = moreItemList.get(position).getName();
                            for (int i = 0; i < toolswayBean.size(); i++) {
                                if (toolswayBean.get(i).getText().equals(text)) {

                                }
                            }
                        }
                    };
                    // The popup is anchored to the tapped action view.
                    PopWindow.showPopWindow(view, activity, moreItemList, onItemClickListener);
                }
            });
        }
    }


    /**
     * Loads the local error page and shows the retry image. A retry tap only does something when
     * the device is connected. It then resets isFinish, so errors from the reload are routed
     * again, hides the image, and reloads the original URL. While offline the tap does nothing.
     */
    private static void loadErrorWebView(InitViewEvent initViewEvent, final WebView webView, ImageView clickImage) {
        webView.loadUrl(Constants.errorUrl);
        clickImage.setVisibility(View.VISIBLE);
        // Each call replaces any earlier click listener on the shared retry image.
        clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected()) {
                    isFinish = false;
                    clickImage.setVisibility(View.GONE);
                    webView.loadUrl(initViewEvent.getUrl());
                }
            }
        });
    }

    /**
     * This is the same as loadErrorWebView, except that it starts from the no-network page and
     * shows a toast when a retry tap finds the device still offline.
     */
    private static void loadNoNetworkWebView(InitViewEvent initViewEvent, final WebView webView, ImageView clickImage) {
        webView.loadUrl(Constants.noNetworkUrl);
        clickImage.setVisibility(View.VISIBLE);
        clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected()) {
                    isFinish = false;
                    clickImage.setVisibility(View.GONE);
                    webView.loadUrl(initViewEvent.getUrl());
                } else {
                    ToastUtils.showShort("请检查您的网络情况");
                }
            }
        });
    }

    /**
     * Taps that GeneralUtils.isFastDoubleClick reports as too soon after the stored time are
     * dropped.
     */
    private static void clickRightMenu(final long[] mLastClickTime, BridgeWebView bridgeWebView,
                                       final List<InitViewEvent.ToolswayBean> toolswayBean) {
        //添加1s 防止重复点击
        if (GeneralUtils.isFastDoubleClick(mLastClickTime[0])) {
            Log.d("GeneraUtils", "double click less then 1s");
            return;
        }
        //callHandler  主动调用js  方法
        bridgeWebView.callHandler(toolswayBean.get(0).getName(), "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
        // The time is stored only after a call goes through, so dropped taps do not extend the
        // blocking window.
        mLastClickTime[0] = System.currentTimeMillis();
    }

}
