/*
 * Tests the update check the reception tab runs when it opens. BackendStub.publish sets the
 * release the backend offers (version name, version code, a type, notes and package bytes), and
 * reportedStatuses collects the status codes the app reports back. A type of 2 gives an optional
 * update with a cancel button and 1 a forced one. openMainAndWaitForTheDialog and waitForStatuses
 * poll through PadHost.waitFor, and each test checks the dialog, toasts, downloaded files,
 * installer intent and page messages. A successful download reports 3, 1, 5, a failed one 3, 4,
 * and finding nothing newer reports 2.
 */
package com.dormenix.shoplittlecat.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.backend.BackendStub;
import com.blankj.utilcode.util.GsonUtils;
import com.dormenix.shoplittlecat.pad.activity.MainActivity;
import com.dormenix.shoplittlecat.pad.event.UpdateReportEvent;
import com.dormenix.shoplittlecat.pad.utils.DialogUtils;
import com.dormenix.shoplittlecat.pad.utils.OnlineUpdateUtils;
import com.dormenix.shoplittlecat.pad.widget.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The reception tab checks for updates when it is created; the backend stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineUpdateTest {

    /**
     * Set up anew by PadHost.start before each test, with no release published and no statuses
     * recorded.
     */
    BackendStub backend;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = PadHost.start();
    }

    /**
     * The private static directory in OnlineUpdateUtils where packages are downloaded.
     */
    static File updateDir() {
        return ReflectionHelpers.getStaticField(OnlineUpdateUtils.class, "M_FILE");
    }

    /**
     * PadHost.start sets updateCustomDialog to null, so a dialog left from an earlier test cannot
     * satisfy this wait.
     */
    void openMainAndWaitForTheDialog() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DialogUtils.updateCustomDialog != null && DialogUtils.updateCustomDialog.isShowing();
            }
        });
    }

    static TextView dialogView(int id) {
        return DialogUtils.updateCustomDialog.findViewById(id);
    }

    /**
     * Passes only when the reported list equals the given one exactly and in order;
     * waitForStatuses(3, 1, 5) needs precisely [3, 1, 5].
     */
    void waitForStatuses(final Integer... statuses) throws Exception {
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.reportedStatuses().equals(Arrays.asList(statuses));
            }
        });
    }

    @Test
    public void optionalUpdateDownloadsReportsAndOpensTheInstaller() throws Exception {
        backend.publish(new BackendStub.Release("1.6.0", "8", 2, "Faster pages", new byte[300 * 1024]));
        openMainAndWaitForTheDialog();
        // The size shown is 300 * 1024 = 307200 bytes, divided by 1024 and written with two
        // decimals as "300.00KB".
        assertEquals("最新版本：1.6.0  版本大小：300.00KB", dialogView(R.id.dialog_title).getText().toString());
        assertEquals("Faster pages", dialogView(R.id.dialog_content).getText().toString());
        assertEquals(View.VISIBLE, dialogView(R.id.dialog_cancel).getVisibility());
        RadioButton mine = main.findViewById(R.id.mine_btn);
        // Index 1 of the compound drawables is the top one. It is switched to the unread icon
        // while an update is pending.
        assertEquals(R.drawable.mine_icon_noread, shadowOf(mine.getCompoundDrawables()[1]).getCreatedFromResId());
        WebView reception = LoginAndTabsTest.visibleTabPage(main);
        PadHost.pageLoaded(reception);
        JSONObject result = PadHost.lastMessageToPage(reception);
        assertEquals("checkUpdateResult", result.getString("handlerName"));
        // After its page loads, the reception page is told whether an update exists.
        assertEquals("{\"isUpdate\":true}", result.getString("data"));

        dialogView(R.id.dialog_confirm).performClick();
        waitForStatuses(3, 1, 5);
        boolean progressShown = false;
        // The loop goes through every dialog shown so far and looks for a ProgressDialog that has
        // since been closed, which shows progress was displayed and then dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof ProgressDialog && !dialog.isShowing();
        }
        assertTrue(progressShown);
        File apk = new File(updateDir(), "app_released_v1.6.0.apk");
        // The file is named app_released_v plus the version plus .apk and holds all 307200 bytes.
        assertEquals(300 * 1024, apk.length());
        Intent install = LoginAndTabsTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("app_released_v1.6.0.apk"));
    }

    @Test
    public void forcedUpdateHasNoCancelAndAsksToWaitWhileDownloading() throws Exception {
        backend.publish(new BackendStub.Release("1.7.0", "9", 1, "Required", new byte[200 * 1024]));
        openMainAndWaitForTheDialog();
        assertEquals(View.GONE, dialogView(R.id.dialog_cancel).getVisibility());
        dialogView(R.id.dialog_confirm).performClick();
        // one main-thread task at a time, so the check runs between the download's start and end
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Up to 500 rounds: a pending main-thread task runs one at a time, and when none is
        // scheduled the loop sleeps 10 ms so the download thread can post more. It stops once a
        // ProgressDialog is the latest dialog.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            if (looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // A second confirm during a forced download only shows the "please wait" toast.
        dialogView(R.id.dialog_confirm).performClick();
        assertEquals("正在后台下载，请稍后", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        waitForStatuses(3, 1, 5);
    }

    @Test
    public void failedDownloadReportsAndCloses() throws Exception {
        backend.publish(new BackendStub.Release("1.8.0", "10", 2, "Soon", new byte[1024]));
        openMainAndWaitForTheDialog();
        // The offer is replaced by 1.8.1 after the dialog for 1.8.0 opens and before confirming;
        // the download then reports 3 and 4.
        backend.publish(new BackendStub.Release("1.8.1", "11", 2, "Sooner", new byte[1024]));
        dialogView(R.id.dialog_confirm).performClick();
        waitForStatuses(3, 4);
        assertEquals("版本更新下载失败,请重试", LoginAndTabsTest.toastText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nothingNewerClearsOldPackagesAndAnswersThePage() throws Exception {
        // this install is already the published 1.6.0
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Setting the installed version name to the published one means the check finds nothing
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.6.0";
        backend.publish(new BackendStub.Release("1.6.0", "8", 1, "Faster pages", new byte[1024]));
        File old = new File(updateDir(), "app_released_v1.4.0.apk");
        old.getParentFile().mkdirs();
        // createNewFile returning true also shows the old package did not exist before this test.
        assertTrue(old.createNewFile());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStatuses(2);
        assertFalse(old.exists());
        assertNull(DialogUtils.updateCustomDialog);

        WebView reception = LoginAndTabsTest.visibleTabPage(main);
        PadHost.pageLoaded(reception);
        assertEquals("{\"isUpdate\":false}", PadHost.lastMessageToPage(reception).getString("data"));
        // The page's own checkUpdate call is answered through callback id cb-7, with responseId
        // and responseData.
        PadHost.pageCalls(reception, "checkUpdate", "", "cb-7");
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "cb-7".equals(PadHost.lastMessageToPage(reception).getString("responseId"));
            }
        });
        assertEquals("{\"isUpdate\":false}", PadHost.lastMessageToPage(reception).getString("responseData"));
        // After 300 ms of real time and a looper run, the list still holds only the first 2; the
        // page's check added no further report in that time.
        Thread.sleep(300);
        PadHost.idle();
        assertEquals(Arrays.asList(2), backend.reportedStatuses());
    }

    @Test
    public void updateReportAnswerWithDataParcels() {
        UpdateReportEvent event = GsonUtils.fromJson("{\"resCode\":1,\"resData\":{},\"resMsg\":[{\"msgCode\":\"0000\"}]}", UpdateReportEvent.class);
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // Rewinding to 0 is required; otherwise reading would start at the end of what was
        // written.
        parcel.setDataPosition(0);
        UpdateReportEvent copy = UpdateReportEvent.CREATOR.createFromParcel(parcel);
        // An empty resData object survives the parcel round trip as non-null, and the first
        // msgCode is kept.
        assertTrue(copy.getResData() != null);
        assertEquals("0000", copy.getResMsg().get(0).getMsgCode());
    }

    @Test
    public void openedFromANotificationTheTabDoesNotCheck() throws Exception {
        // A newer release is on offer, so a check, had it run, would show the dialog.
        backend.publish(new BackendStub.Release("1.9.0", "12", 2, "Later", new byte[1024]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isNotificationTurn", true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 500 ms of real time and a looper run give any check time to finish; the dialog stays
        // null because a tab opened from a notification does not check.
        Thread.sleep(500);
        PadHost.idle();
        assertNull(DialogUtils.updateCustomDialog);
    }
}
