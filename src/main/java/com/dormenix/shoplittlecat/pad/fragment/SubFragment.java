/*
 * Hosts one bridged web page in a fragment of MainActivity, set up from an InitViewEvent stored in
 * the arguments under "config". onCreateView binds the views, then initView reads that config and
 * builds the title bar, the pull-to-refresh and the first messages to the page, picking each by
 * substrings of the page URL. EventBus subscribers, registered in onStart and unregistered in
 * onDestroyView, pass app events such as pushes, network, Bluetooth and login into the page
 * through callHandler or send. The JsBridgeCallBack methods let the page drive the host activity,
 * the refresh layout and update checks. Calls into the page are made from the UI thread.
 */
package com.dormenix.shoplittlecat.pad.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.dormenix.shoplittlecat.pad.R;
import com.dormenix.shoplittlecat.pad.activity.MainActivity;
import com.dormenix.shoplittlecat.pad.activity.SubActivity;
import com.dormenix.shoplittlecat.pad.blueModule.BlueStateReceiver;
import com.dormenix.shoplittlecat.pad.blueModule.BlueStatusEvent;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.InformWebViewEvent;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.event.LoginSuccessEvent;
import com.dormenix.shoplittlecat.pad.event.NetworkEvent;
import com.dormenix.shoplittlecat.pad.event.PostMessageEvent;
import com.dormenix.shoplittlecat.pad.event.StatusEvent;
import com.dormenix.shoplittlecat.pad.iotModule.IotClickEvent;
import com.dormenix.shoplittlecat.pad.iotModule.IotMessageEvent;
import com.dormenix.shoplittlecat.pad.iotModule.PushMessageEvent;
import com.dormenix.shoplittlecat.pad.jsbridge.BridgeWebView;
import com.dormenix.shoplittlecat.pad.jsbridge.CallBackFunction;
import com.dormenix.shoplittlecat.pad.jsbridge.JsBridgeCallBack;
import com.dormenix.shoplittlecat.pad.utils.BaseUiUtils;
import com.dormenix.shoplittlecat.pad.utils.DialogUtils;
import com.dormenix.shoplittlecat.pad.utils.ManageBridgeWebViewUtils;
import com.dormenix.shoplittlecat.pad.utils.OnlineUpdateUtils;
import com.dormenix.shoplittlecat.pad.utils.ToastUtils;
import com.dormenix.shoplittlecat.pad.widget.CookieTitleBar;
import com.dormenix.shoplittlecat.pad.widget.CustomDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the JsBridgeCallBack that initView hands to BaseUiUtils.initBaseView, so page requests
 * come back to the handler methods at the end of this class.
 */
public class SubFragment extends Fragment implements JsBridgeCallBack {

    @BindView(R.id.web)
    BridgeWebView webView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.title_bar)
    CookieTitleBar titleBar;
    @BindView(R.id.click_image)
    ImageView clickImage;
    @BindView(R.id.loading_image)
    RelativeLayout loadingImage;
    @BindView(R.id.network_linear)
    LinearLayout networkLinear;

    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView calls unbind on it, which
     * nulls every bound view field.
     */
    Unbinder unbinder;
    /**
     * Page config read from the arguments in initView. Nearly every subscriber reads getUrl() from
     * it, and onStart only registers for events after onCreateView has set it.
     */
    InitViewEvent initViewEvent;


    /**
     * Host activity cast in initView, so this fragment must be attached to a MainActivity or the
     * cast throws ClassCastException.
     */
    MainActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through a copy of the inflater tied to the host activity's context.
        LayoutInflater localInflater = inflater.cloneInContext(getActivity());
        View view = localInflater.inflate(R.layout.fragment_sub, container, false);

        // Binding must come before initView, which reads every bound view.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * The config goes into the arguments bundle under "config", the key initView reads back. The
     * framework keeps fragment arguments when it recreates a fragment.
     */
    public static SubFragment newInstance(InitViewEvent initViewEvent) {
        SubFragment subFragment = new SubFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("config", initViewEvent);
        subFragment.setArguments(bundle);
        return subFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times for the same instance, and EventBus throws if a subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Pairs with the register in onStart, so events keep arriving while the fragment is
        // stopped but its view still exists.
        EventBus.getDefault().unregister(this);
        // Hands this page's config to ManageBridgeWebViewUtils.removeWebView once the view is
        // gone.
        ManageBridgeWebViewUtils.removeWebView(initViewEvent);
    }

    //Begin pull down
    public void startPullDown() {
        // Shows the refresh header, then asks the page's "pullDown" handler to reload. Only the
        // page's reply ends the spinner.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier "no more data" state so loading more works again after the
                // refresh.
                refreshLayout.setLoadmoreFinished(false);
                refreshLayout.autoRefresh();
                webView.callHandler("pullDown", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        // A reply such as {"name":"pullDown"} ends the refresh. A reply that is
                        // not JSON leaves jsonObject null, and {"name":"x"} fails the check, so in
                        // both cases the header keeps spinning until endPullDown is called some
                        // other way. optString returns "" for a missing key, so equals cannot hit
                        // null.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null && jsonObject.optString("name").equals("pullDown")) {
                            endPullDown();
                        }
                    }
                });

            }
        });
    }

    //Complete pull-down
    public void endPullDown() {
        // Moves the work onto the UI thread, so bridge callbacks on any thread may call this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
            }
        });
    }

    //Complete pull-up
    public void endPullUp() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Calls the page's "callBack" handler with an empty payload and ignores the reply.
     */
    public void callRegisterBack() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.callHandler("callBack", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });
    }

    private void initView() {
        // Fails with NullPointerException if the fragment was not made through newInstance,
        // because then there are no arguments.
        initViewEvent = getArguments().getParcelable("config");

        // A pull by the user goes through startPullDown, the same path a programmatic refresh
        // takes.
        final OnRefreshListener onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                SubFragment.this.refreshLayout.setLoadmoreFinished(false);
                startPullDown();
            }
        };

        // Shared setup for title bar, refresh layout and web view. Passing this routes page
        // requests to the handler methods below.
        BaseUiUtils.initBaseView(initViewEvent, titleBar, refreshLayout, webView,
                getActivity(), null, onRefreshListener, clickImage, loadingImage, this);

        activity = (MainActivity) getActivity();

        // Pages are told apart by URL substring, so any URL containing "/my" takes this branch. In
        // the same way, ".../customer/filter" matches "/customer" below.
        if (initViewEvent.getUrl().contains("/my")) {
            titleBar.setBackgroundColor(Color.parseColor("#FFD63A"));
            refreshLayout.setBackgroundColor(Color.parseColor("#FFD63A"));
            // The personal page passes false to the activity's changeTab instead of an update
            // result.
            activity.changeTab(false);

        } else {
            titleBar.setDividerHeight(1);
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.setDividerColor(Color.parseColor("#f0f0f0"));
            if (initViewEvent.getUrl().contains("/customer")) {
                // Customer pages get only the filter action, with no message icon and no update
                // check.
                showFiltrate(R.mipmap.ic_filtrate);
            } else if (!initViewEvent.getUrl().contains("/member/invite")) {

                // Reads a stored preference, which counts as false if it was never saved, so
                // non-managers get no settings icon.
                if (SPStaticUtils.getBoolean("isManager")) {
                    titleBar.removeAllActions();
                    titleBar.addAction(new CookieTitleBar.ImageAction(R.mipmap.ic_setting) {
                        @Override
                        public void performAction(View view) {
                            turnToSettingsActivity();
                        }
                    });
                }

                titleBar.setLeftImageResource(R.mipmap.read_message);
                titleBar.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnToMessageActivity();
                    }
                });
                // The update check is skipped when the page was opened from a notification.
                if (!initViewEvent.isNotificationTurn()) {
                    OnlineUpdateUtils.checkUpdate(activity, new OnlineUpdateUtils.Result() {
                        @Override
                        public void updateResult(final boolean isUpdate) {
                            // Sends the result to the page as {"isUpdate":true} or
                            // {"isUpdate":false}. put on a fresh object with a boolean is not
                            // expected to throw.
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("isUpdate", isUpdate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The update callback may arrive off the main thread, and the web view
                            // must be called on it.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.callHandler("checkUpdateResult", String.valueOf(jsonObject), new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {

                                        }
                                    });
                                }
                            });
                            activity.changeTab(isUpdate);
                        }
                    });
                }
            }
        }

        // Pushes the current Bluetooth status once at start, so the page knows it before any
        // BlueStatusEvent arrives.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.callHandler("bluetoothConnectedStatus", BlueStateReceiver.getBlueStatus(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });

    }

    private void showFiltrate(int resId) {
        // Clearing first makes repeated calls swap the icon instead of stacking actions.
        // onFiltrateStatusChange relies on this.
        titleBar.removeAllActions();
        titleBar.addAction(new CookieTitleBar.ImageAction(resId) {
            @Override
            public void performAction(View view) {
                // A fresh config for the filter page, which opens in a new SubActivity. It shadows
                // the field and does not change this page's config.
                InitViewEvent initViewEvent = new InitViewEvent();
                initViewEvent.setNavType("1");
                initViewEvent.setUrl(Constants.HOST_URL + "/customer/filter");
                initViewEvent.setTitle(getString(R.string.customer_filtrate));
                initViewEvent.setHasBack(true);
                Bundle bundle = new Bundle();
                bundle.putParcelable("config", initViewEvent);
                Intent intent = new Intent(getActivity(), SubActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    }

    private void turnToMessageActivity() {
        // Opens the message center in a SubActivity with a back button and pull-down refresh
        // turned on.
        InitViewEvent initViewEvent = new InitViewEvent();
        initViewEvent.setNavType("1");
        initViewEvent.setUrl(Constants.HOST_URL + "/messageCenter");
        initViewEvent.setTitle(getString(R.string.message_center));
        initViewEvent.setHasBack(true);
        initViewEvent.setPullDown(true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("config", initViewEvent);
        Intent intent = new Intent(getActivity(), SubActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void turnToSettingsActivity() {
        // Opens the push settings page in a SubActivity with a back button. Only managers see the
        // action that leads here.
        InitViewEvent initViewEvent = new InitViewEvent();
        initViewEvent.setNavType("1");
        initViewEvent.setUrl(Constants.HOST_URL + "/pushConfig");
        initViewEvent.setTitle(getString(R.string.pushConfig));
        initViewEvent.setHasBack(true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("config", initViewEvent);
        Intent intent = new Intent(getActivity(), SubActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    //Receive event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostMessageEvent messageEvent) {
        // Receives what defaultHandler posts. Because the bus is global, a message from one page's
        // default handler reaches every registered SubFragment, the sender included.
        // ThreadMode.MAIN already delivers on the main thread, so the runOnUiThread wrapper runs
        // the work at once.
        final String data = messageEvent.getData();
        ThreadUtils.runOnUiThread(new Runnable() {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInformWebViewEvent(InformWebViewEvent informWebViewEvent) {
        // A targeted version of onMessageEvent: only the fragment whose page name equals the event
        // name forwards the data.
        final String data = informWebViewEvent.getData();
        String name = informWebViewEvent.getName();
        if (!name.equals(initViewEvent.getPageName())) {
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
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

    //Network change push event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangePush(NetworkEvent networkEvent) {
        // The personal page never shows the offline banner.
        if (initViewEvent.getUrl().contains("/my")) {
            return;
        }

        // The banner is shown while disconnected and hidden again once the connection returns.
        if (!networkEvent.isConnect()) {
            networkLinear.setVisibility(View.VISIBLE);
        } else {
            networkLinear.setVisibility(View.GONE);
        }
    }

    //Filtrate status change
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltrateStatusChange(StatusEvent statusEvent) {
        // Only customer pages react. A changed filter shows the "finished" icon, and a cleared one
        // shows the plain icon.
        if (initViewEvent.getUrl().contains("/customer")) {
            if (statusEvent.isChange()) {
                showFiltrate(R.mipmap.ic_filtrate_finish);
            } else {
                showFiltrate(R.mipmap.ic_filtrate);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent loginSuccessEvent) {
        // The tab state is updated on the activity for every page, whatever its URL.
        activity.setTab(loginSuccessEvent.isNormal());
        // Rebuilds the settings action for the same pages that got it in initView. Clearing first
        // means a user who logs in as a non-manager loses an icon added for an earlier manager
        // session.
        if (!initViewEvent.getUrl().contains("/my")
                && !initViewEvent.getUrl().contains("/member/invite")
                && !initViewEvent.getUrl().contains("/customer")) {
            titleBar.removeAllActions();
            if (SPStaticUtils.getBoolean("isManager")) {
                titleBar.addAction(new CookieTitleBar.ImageAction(R.mipmap.ic_setting) {
                    @Override
                    public void performAction(View view) {
                        turnToSettingsActivity();
                    }
                });
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIotClickEvent(IotClickEvent iotClickEvent) {
        // A notification click is passed to the page and nothing else happens. Any other click
        // resets the message icon to "read" on pages that show it.
        if (iotClickEvent.isNotification()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.callHandler("clickNotification", "", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            });
            return;
        }

        if (!(initViewEvent.getUrl().contains("/my"))
                && !(initViewEvent.getUrl().contains("/member/invite"))
                && !(initViewEvent.getUrl().contains("/customer"))) {
            titleBar.setLeftImageResource(R.mipmap.read_message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageEvent(PushMessageEvent pushMessageEvent) {
        final String data = pushMessageEvent.getMessage();
        // The payload is parsed before the empty check below.
        IotMessageEvent.MainBody.Data iotMessageData = GsonUtils.fromJson(data, IotMessageEvent.MainBody.Data.class);

        if (!StringUtils.isEmpty(data)) {
            // Skips a push whose body uuid equals the last one stored, so a repeated delivery is
            // not forwarded twice.
            if (!StringUtils.equals(SPStaticUtils.getString("uuid"), iotMessageData.getBody().getUuid())) {

                // A kickout is acted on only once per msgId, and only when its mtk equals the
                // stored one. The page then gets "forceToExit" and any open exit dialog is
                // replaced by a force-exit dialog whose button opens the login page.
                if (StringUtils.equals("kickout", iotMessageData.getHeaders().getBusCode())) {
                    if (!StringUtils.equals(SPStaticUtils.getString("msgId"), iotMessageData.getHeaders().getMsgId())) {

                        if (StringUtils.equals(SPStaticUtils.getString("mtk"), iotMessageData.getBody().getMtk())) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.callHandler("forceToExit", "", new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {

                                        }
                                    });
                                }
                            });
                            // Closes a still-visible earlier exit dialog before the force-exit
                            // dialog opens, so the two do not stack.
                            if (DialogUtils.exitCustomDialog != null) {
                                if (DialogUtils.exitCustomDialog.isShowing()) {
                                    DialogUtils.exitCustomDialog.dismiss();
                                }
                            }

                            DialogUtils.showForceToExitCustomDialog(getActivity(), iotMessageData.getBody().getContent(), new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onclick(CustomDialog customDialog) {
                                    customDialog.dismiss();
                                    InitViewEvent initViewEvent = new InitViewEvent();
                                    initViewEvent.setNavType("3");
                                    initViewEvent.setUrl(Constants.HOST_URL + "/login");
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("config", initViewEvent);
                                    Intent intent = new Intent(getActivity(), SubActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                        // The msgId is saved even when the mtk does not match, so the same kickout
                        // is never acted on again. Returning here also skips the pushMessage
                        // forward and the uuid save. A kickout with an already-saved msgId falls
                        // through and is forwarded like any other push.
                        SPStaticUtils.put("msgId", iotMessageData.getHeaders().getMsgId());
                        return;
                    }
                }

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.callHandler("pushMessage", data, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                    }
                });

                // The uuid is saved only after forwarding, and the next push with this uuid is
                // skipped.
                SPStaticUtils.put("uuid", iotMessageData.getBody().getUuid());

            }
        }
        // Runs even for duplicate pushes. A "guestArriveNotice" marks the message icon as unread
        // on pages that show that icon.
        if (iotMessageData != null
                && !initViewEvent.getUrl().contains("/my")
                && !initViewEvent.getUrl().contains("/customer")
                && !(initViewEvent.getUrl().contains("/member/invite"))) {
            if ("guestArriveNotice".equals(iotMessageData.getHeaders().getBusCode())) {
                titleBar.setLeftImageResource(R.mipmap.no_read_message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlueStatusEvent(BlueStatusEvent blueStatusEvent) {
        // Forwards each Bluetooth status change to the page's "bluetoothConnectedStatus" handler,
        // the same handler initView seeds.
        final String data = blueStatusEvent.getStatus();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.callHandler("bluetoothConnectedStatus", data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });

    }

    @Override
    public void defaultHandler(String data, CallBackFunction function) {
        // Puts page data on the bus as a PostMessageEvent. onMessageEvent in every registered
        // SubFragment sends it on to its own page.
        PostMessageEvent postMessageEvent = new PostMessageEvent();
        postMessageEvent.setData(data);
        EventBus.getDefault().post(postMessageEvent);
    }

    @Override
    public void closeWindowHandler(String data, CallBackFunction function) {

    }

    @Override
    public void newWindowHandler(String data, CallBackFunction function) {
        // Parses the page's JSON into a page config and lets the activity open it.
        InitViewEvent initViewEvent = GsonUtils.fromJson(data, InitViewEvent.class);
        activity.turnPage(initViewEvent);
    }

    @Override
    public void registerBackHandler(String data, CallBackFunction function) {
        // Forwards the page's request to the activity's registerBack.
        activity.registerBack();
    }

    @Override
    public void releaseBackHandler(String data, CallBackFunction function) {
        // Undoes registerBackHandler through the activity's releaseBack.
        activity.releaseBack();
    }

    @SuppressLint("ShowToast")
    @Override
    public void toastHandler(String data, CallBackFunction function) {
        // The toast is made but not shown here; ToastUtils.showToast receives it together with the
        // text.
        Toast cuToast = Toast.makeText(activity, data, Toast.LENGTH_LONG);
        ToastUtils.showToast(data, cuToast, 1000);
    }

    @Override
    public void registerPullHandler(String data, CallBackFunction function) {
        // Turns off refresh, header content movement and overscroll drag all together.
        // releasePullHandler turns the same three back on.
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
    public void checkUpdateHandler(String data, final CallBackFunction function) {
        // Unlike initView, the result goes back through the page's own callback as
        // {"isUpdate":true} or {"isUpdate":false}, not through the "checkUpdateResult" handler.
        OnlineUpdateUtils.checkUpdate(activity, new OnlineUpdateUtils.Result() {
            @Override
            public void updateResult(boolean isUpdate) {
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isUpdate", isUpdate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(String.valueOf(jsonObject));
            }
        });

    }
}
