package com.dormenix.shoplittlecat.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.blankj.utilcode.util.SPStaticUtils;
import com.dormenix.backend.BackendStub;
import com.dormenix.shoplittlecat.pad.activity.MainActivity;
import com.dormenix.shoplittlecat.pad.activity.SubActivity;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.event.LoginSuccessEvent;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginAndTabsTest {

    /**
     * Each call removes the intent it returns from the shadow's queue, so the next call returns
     * the following one or null.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the web view of the first fragment that is not hidden, in the fragment manager's
     * order, or null if every fragment is hidden.
     */
    static WebView visibleTabPage(Activity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment.getView().findViewById(R.id.web);
            }
        }
        return null;
    }

    /**
     * The text of the latest toast; utilcode's toasts carry it in their own view.
     */
    static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((android.widget.TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The InitViewEvent travels as the "config" extra; tests read it back from started intents
     * under that same key.
     */
    static Intent page(String url) {
        InitViewEvent config = new InitViewEvent();
        config.setUrl(url);
        return new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("config", config);
    }

    /**
     * Waits until the splash calls finish, then returns the next recorded start. Any intent
     * started earlier and not yet taken would come first.
     */
    static Intent nextAfterTheSplash(final Activity splash) throws Exception {
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return nextStarted();
    }

    @Test
    public void splashWithAnIssuedTokenOpensTheMainTabs() throws Exception {
        PadHost.start();
        SPStaticUtils.put("mtk", PadHost.login("shop-1"));
        // Routing RxJava's IO scheduler to a TestScheduler queues IO work until triggerActions, so
        // the login check runs only when the test allows it.
        final TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            public Scheduler call(Scheduler scheduler) {
                return io;
            }
        });
        final Activity splash = AppStartTest.launch();
        // the two seconds pass before the login check is even sent
        PadHost.idleFor(2000);
        // Runs the queued login check on this thread.
        io.triggerActions();
        Intent next = nextAfterTheSplash(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(Constants.HOST_URL, shadowOf(visibleTabPage(controller.get())).getLastLoadedUrl());

        ((RadioButton) controller.get().findViewById(R.id.mine_btn)).performClick();
        MainActivity recreated = controller.recreate().get();
        // Two fragments after recreation means the reception and mine tabs were restored, not
        // added again.
        assertEquals(2, recreated.getFragmentManager().getFragments().size());
        assertEquals(Constants.HOST_URL + "/my", shadowOf(visibleTabPage(recreated)).getLastLoadedUrl());
        ((RadioButton) recreated.findViewById(R.id.reception_btn)).performClick();
        // The tab switch is only applied after the main looper runs.
        PadHost.idle();
        assertEquals(Constants.HOST_URL, shadowOf(visibleTabPage(recreated)).getLastLoadedUrl());
    }

    @Test
    public void unreachableLoginCheckKeepsTheStoredTokenAndOpensMain() throws Exception {
        BackendStub backend = PadHost.start();
        String mtk = PadHost.login("shop-2");
        SPStaticUtils.put("mtk", mtk);
        // the network is down: the backend answers nothing until the next test starts it again
        ReflectionHelpers.<HttpServer>getField(backend, "server").stop(0);
        ReflectionHelpers.setStaticField(BackendStub.class, "running", null);
        Activity splash = AppStartTest.launch();
        PadHost.idleFor(2000);
        assertEquals(MainActivity.class.getName(), nextAfterTheSplash(splash).getComponent().getClassName());
        // With the check unanswered, the stored token is kept as it was.
        assertEquals(mtk, SPStaticUtils.getString("mtk"));
    }

    @Test
    public void loginPageLoginStoresTheUserAndOpensMain() throws Exception {
        PadHost.start();
        // No token is stored, so after the 2 s the splash starts the login page, taken by
        // nextStarted below.
        AppStartTest.launch();
        PadHost.idleFor(2000);
        SubActivity login = Robolectric.buildActivity(SubActivity.class, nextStarted()).setup().get();
        // A second page is opened to check that a login also finishes pages other than the login
        // page.
        SubActivity other = Robolectric.buildActivity(SubActivity.class, page(Constants.HOST_URL + "/customer/filter")).setup().get();
        PadHost.pageCalls((WebView) login.findViewById(R.id.bridge_webView), "loginSuccess",
                "{\"mtk\":\"tk-9\",\"isManager\":true,\"isNormal\":false}", "");
        assertEquals("tk-9", SPStaticUtils.getString("mtk"));
        assertTrue(SPStaticUtils.getBoolean("isManager"));
        // The default of true means this only passes if false was actually stored, not merely left
        // unset.
        assertFalse(SPStaticUtils.getBoolean("isNormal", true));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void tabsSwitchPagesColoursMemberTabAndBack() throws Exception {
        PadHost.start();
        // With isNormal false, the member tab starts hidden; the LoginSuccessEvent below shows it.
        SPStaticUtils.put("isNormal", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton member = main.findViewById(R.id.school_btn);
        assertEquals(View.GONE, member.getVisibility());
        LoginSuccessEvent normal = new LoginSuccessEvent();
        normal.setNormal(true);
        EventBus.getDefault().post(normal);
        assertEquals(View.VISIBLE, member.getVisibility());

        // Parallel arrays: tab i loads HOST_URL plus urls[i]. For example, index 1 (school_btn)
        // loads HOST_URL + "/member/invite" and index 0 loads HOST_URL itself.
        int[] tabs = {R.id.reception_btn, R.id.school_btn, R.id.kq_btn, R.id.mine_btn};
        String[] urls = {"", "/member/invite", "/customer", "/my"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            PadHost.idle();
            assertEquals(Constants.HOST_URL + urls[i], shadowOf(visibleTabPage(main)).getLastLoadedUrl());
            // Only the selected tab's text is black; the other three are #CCCCCC.
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j ? Color.BLACK : Color.parseColor("#CCCCCC"),
                        ((RadioButton) main.findViewById(tabs[j])).getCurrentTextColor());
            }
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no page handler registered, a first back press only shows the toast and does not
        // finish the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        PadHost.idle();
        assertEquals("再按一次退出程序", toastText());
        assertFalse(main.isFinishing());

        WebView mine = visibleTabPage(main);
        PadHost.pageLoaded(mine);
        // Once the page registers a back handler, the next back press goes to the page as callBack
        // instead of the toast.
        PadHost.pageCalls(mine, "registerBack", "", "");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        PadHost.idle();
        assertEquals("callBack", PadHost.lastMessageToPage(mine).getString("handlerName"));
    }
}
