/*
 * Plays the operating system's and the WebView's part against the app's pages. It sends network
 * broadcasts with a matching ConnectivityManager state and a Bluetooth connection broadcast. It
 * also calls WebViewClient load events and errors, tel: links and the file chooser, and shrinks
 * the display as a soft keyboard would. Pages are SubActivity instances on Constants.HOST_URL
 * paths or MainActivity tabs, reached through helpers in LoginAndTabsTest and BridgePagesTest.
 * Each test starts with PadHost.start() and keeps the application for system services and
 * broadcasts.
 */
package com.dormenix.shoplittlecat.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormenix.shoplittlecat.pad.activity.MainActivity;
import com.dormenix.shoplittlecat.pad.activity.SubActivity;
import com.dormenix.shoplittlecat.pad.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

/**
 * The test sends the OS's broadcasts and plays the WebView's part through its client's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    /**
     * Set in setUp for each test; network() uses it to get the ConnectivityManager and to send the
     * broadcast.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        PadHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    static SubActivity page(String path) {
        return Robolectric.buildActivity(SubActivity.class, LoginAndTabsTest.page(Constants.HOST_URL + path)).setup().get();
    }

    void network(boolean connected) {
        // One NetworkInfo describes both states. The active network is set to null when
        // disconnected, so the manager's state and the broadcast extra agree. The looper is then
        // idled so receivers run before any assertion.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        PadHost.idle();
    }

    static int banner(View page) {
        // For a tab's WebView, the offline banner is found two parents up rather than inside the
        // page itself.
        return ((View) page.getParent().getParent()).findViewById(R.id.network_linear).getVisibility();
    }

    @Test
    public void connectivityShowsAndHidesTheOfflineBanner() {
        SubActivity sub = page("/detail");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView reception = LoginAndTabsTest.visibleTabPage(main);
        ((RadioButton) main.findViewById(R.id.mine_btn)).performClick();
        PadHost.idle();
        WebView mine = LoginAndTabsTest.visibleTabPage(main);
        network(false);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.network_linear).getVisibility());
        assertEquals(View.VISIBLE, banner(reception));
        assertEquals(View.GONE, banner(mine));
        network(true);
        assertEquals(View.GONE, sub.findViewById(R.id.network_linear).getVisibility());
        assertEquals(View.GONE, banner(reception));
    }

    @Test
    public void bluetoothStatusReachesEveryPageAndLaterTabsFirst() {
        SubActivity sub = page("/detail");
        PadHost.pageLoaded(BridgePagesTest.web(sub));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView reception = LoginAndTabsTest.visibleTabPage(main);
        PadHost.pageLoaded(reception);
        // Sent after both pages have loaded; each is expected to receive bluetoothConnectedStatus
        // with data "connected".
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        PadHost.idle();
        for (WebView web : new WebView[]{BridgePagesTest.web(sub), reception}) {
            assertEquals("bluetoothConnectedStatus", PadHost.lastMessageToPage(web).getString("handlerName"));
            assertEquals("connected", PadHost.lastMessageToPage(web).getString("data"));
        }
        ((RadioButton) main.findViewById(R.id.mine_btn)).performClick();
        PadHost.idle();
        WebView mine = LoginAndTabsTest.visibleTabPage(main);
        PadHost.pageLoaded(mine);
        assertEquals("connected", PadHost.lastMessageToPage(mine).getString("data"));
    }

    /**
     * Builds a fixed request where only the URL and the main-frame flag change, which is what the
     * error tests vary.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    /**
     * A single connect failure, used for both main-frame and resource errors.
     */
    static final WebResourceError FAILED = new WebResourceError() {
        public int getErrorCode() {
            return WebViewClient.ERROR_CONNECT;
        }

        public CharSequence getDescription() {
            return "connection refused";
        }
    };

    @Test
    public void loadErrorsAndTimeoutsShowTheErrorPagesWithRetry() {
        SubActivity sub = page("/orders");
        WebView web = BridgePagesTest.web(sub);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View retry = sub.findViewById(R.id.click_image);
        String url = Constants.HOST_URL + "/orders";
        // The error here comes after onPageFinished, and the loaded url is expected to stay in
        // place.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        client.onReceivedError(web, request(url, true), FAILED);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a redirect starts a second load; only the last one's timer counts
        client.onPageStarted(web, url, null);
        client.onPageStarted(web, url, null);
        // A non-main-frame error does not swap the page. Because the load then finishes, the 10000
        // ms wait that follows brings no error page either.
        client.onReceivedError(web, request(url + "/logo.png", false), FAILED);
        client.onPageFinished(web, url);
        PadHost.idleFor(10000);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        client.onPageStarted(web, url, null);
        // A main-frame error while the page is still loading brings up Constants.errorUrl and
        // shows the retry image. Clicking it reloads the original url and hides the image.
        client.onReceivedError(web, request(url, true), FAILED);
        assertEquals(Constants.errorUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, retry.getVisibility());

        // A load that never finishes is expected to switch to the error page after 10000 ms: it is
        // still on the url at 9000 ms and on the error page one second later.
        client.onPageStarted(web, url, null);
        PadHost.idleFor(9000);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        PadHost.idleFor(1000);
        assertEquals(Constants.errorUrl, shadowOf(web).getLastLoadedUrl());

        // Offline, a new page opens straight on Constants.noNetworkUrl. The retry click below only
        // shows the toast that is checked.
        network(false);
        SubActivity offline = page("/orders");
        assertEquals(Constants.noNetworkUrl, shadowOf(BridgePagesTest.web(offline)).getLastLoadedUrl());
        offline.findViewById(R.id.click_image).performClick();
        PadHost.idle();
        assertEquals("请检查您的网络情况", LoginAndTabsTest.toastText());
    }

    @Test
    public void telLinkAsksForPermissionThenConfirmsTheCall() {
        SubActivity sub = page("/shop");
        WebView web = BridgePagesTest.web(sub);
        // Ordinary HOST_URL links are left to the WebView (false); tel: links are taken over
        // (true).
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.HOST_URL + "/hotel"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        // Without CALL_PHONE, the first tel: link only requests that permission and shows no
        // dialog. Once it is granted, the same link shows a confirm dialog with the number, and
        // confirming starts ACTION_CALL with the tel: uri.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(sub).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定拨打电话 10086", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Intent call = LoginAndTabsTest.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getData().toString());
    }

    @Test
    public void fileChooserHandsThePhotoOrPickedImageToThePage() {
        SubActivity sub = page("/profile");
        WebView web = BridgePagesTest.web(sub);
        // A one-slot holder so the anonymous callback can hand back the array it receives, or
        // null.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };

        // The chooser offers two items: item 0 starts ACTION_IMAGE_CAPTURE and item 1 starts
        // ACTION_PICK.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(0);
        Intent camera = shadowOf(sub).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a bitmap under "data", but the callback is expected to receive
        // a file: Uri.
        shadowOf(sub).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals("file", chosen[0][0].getScheme());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(sub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(sub).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);
        // A cancelled result with no intent passes null to the callback.
        shadowOf(sub).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void keyboardCoveringTheContentResizesIt() {
        SubActivity sub = page("/form");
        View content = ((FrameLayout) sub.findViewById(android.R.id.content)).getChildAt(0);
        // The root view's height is the full-screen reference; the display is then set to half of
        // it, as if the keyboard covered the lower half.
        int full = content.getRootView().getHeight();
        // the OS's part: the soft keyboard leaves only the upper half of the display visible
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int displayHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        display.setHeight(full / 2);
        // The global-layout event is sent by hand after each display change so the content's
        // layout listener can react to it.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // For example, a 1000 px root gives a 500 px content height. Restoring the display then
        // sets the height back to MATCH_PARENT.
        assertEquals(full / 2, content.getLayoutParams().height);
        display.setHeight(displayHeight);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
    }
}
