/*
 * Starts the app through its launcher intent and follows the splash screen's two outcomes. With no
 * stored login, the splash waits on the main looper and then opens SubActivity on the login URL.
 * When the storage permission is refused, it shows a warning dialog whose cancel button asks for
 * the permission again. Both tests share launch(); only the first calls PadHost.start() before
 * launching.
 */
package com.dormenix.shoplittlecat.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.dormenix.shoplittlecat.pad.activity.SplashActivity;
import com.dormenix.shoplittlecat.pad.activity.SubActivity;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.widget.CookieTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app from its launcher activity, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The launcher intent is resolved through the package manager, so the manifest's launcher
     * entry is what picks SplashActivity's intent. setup() takes the activity through create,
     * start and resume.
     */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void withoutLoginTheSplashOpensTheLoginPage() throws Exception {
        PadHost.start();
        Activity splash = launch();
        // the login check answers at once; the looper's clock stands still till the answer is queued
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // At 1900 ms nothing has started. The next 100 ms bring the clock to 2000 ms, and by then
        // the login page has been opened, so the splash delay falls between the two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After the hand-off, the stored mtk value is expected to be empty and the
        // SplashActivity_login flag to be set.
        assertEquals("", SPStaticUtils.getString("mtk"));
        assertTrue(SPStaticUtils.getBoolean("SplashActivity_login"));

        SubActivity login = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        CookieTitleBar titleBar = login.findViewById(R.id.title_bar);
        // The login page is expected to show its title bar with zero height.
        assertEquals(0, titleBar.getLayoutParams().height);
        String url = shadowOf((android.webkit.WebView) login.findViewById(R.id.bridge_webView)).getLastLoadedUrl();
        assertEquals(Constants.HOST_URL + "/login", url);
        System.out.println("screen: " + login.getClass().getSimpleName() + " " + url);
    }

    @Test
    public void refusedPermissionShowsTheWarningAndAsksAgain() {
        Activity splash = launch();
        // Kept so the test can later show that a refusal leads to a fresh request rather than
        // leaving this one as the latest.
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        // the OS answers the request: refused
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Calls Activity's own result dispatcher by reflection, with request code 1110 and an
        // answer that marks the storage permission as denied.
        ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, 1110), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The warning text is expected to contain "APP"; the cancel click below should close the
        // dialog and trigger the new request.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().contains("APP"));
        ((Button) dialog.findViewById(R.id.dialog_cancel)).performClick();
        assertTrue(!dialog.isShowing());
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
        // The new request reuses code 1110.
        assertEquals(1110, shadowOf(splash).getLastRequestedPermission().requestCode);

        // an interrupted request answers with no results
        ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, 1110), ReflectionHelpers.ClassParameter.from(Intent.class, null));
        // The dialog is expected to be showing again after this empty answer, just as after the
        // refusal.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
