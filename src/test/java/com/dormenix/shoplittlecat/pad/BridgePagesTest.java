/*
 * Drives the app's WebView pages by calling their bridge handlers through PadHost and checking
 * what the host sends back or changes. It covers opening windows and closing them by step count,
 * back-key routing, toasts and pull-to-refresh, messages to every page or to a named one, title
 * bar styling from the page config, and replacing pages that share a name. Each page is an
 * activity started with an InitViewEvent built from JSON and passed as the "config" extra. The
 * static helpers are reused by DeviceEventsTest. Most checks read the last message PadHost
 * recorded for a WebView, so tests call pageLoaded before expecting messages.
 */
package com.dormenix.shoplittlecat.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.shoplittlecat.pad.activity.MainActivity;
import com.dormenix.shoplittlecat.pad.activity.ProgressSubActivity;
import com.dormenix.shoplittlecat.pad.activity.SubActivity;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.widget.CookieTitleBar;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The page's part is played by calling what its bridge script calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgePagesTest {

    /**
     * One key-down event is enough, because the tests call onKeyDown directly.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any page being opened.
        PadHost.start();
    }

    static InitViewEvent config(String json) {
        // Gson fills an InitViewEvent from JSON, so each test writes its config in the same JSON
        // shape a page's newWindow call uses.
        return com.blankj.utilcode.util.GsonUtils.fromJson(json, InitViewEvent.class);
    }

    static <T extends Activity> T open(Class<T> type, InitViewEvent config) {
        // The config travels as a parcelable under the key "config". newWindow's own launches use
        // the same key, as the first test reads back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("config", config);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static WebView web(Activity page) {
        return page.findViewById(R.id.bridge_webView);
    }

    static JSONObject last(WebView web) {
        return PadHost.lastMessageToPage(web);
    }

    static int resIdOf(ImageView image) {
        // Returns the resource id the image's drawable was created from, so icons can be compared
        // with R.mipmap constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newWindowOpensTheConfiguredPageAndCloseWindowClosesSteps() throws Exception {
        SubActivity home = open(SubActivity.class, config("{\"url\":\"/home\"}"));
        // barLoading:true is expected to pick ProgressSubActivity, and the relative url gets
        // Constants.HOST_URL in front. The plain call below, without barLoading, opens a
        // SubActivity.
        PadHost.pageCalls(web(home), "newWindow", "{\"url\":\"/detail\",\"barLoading\":true,\"title\":\"Detail\"}", "");
        Intent next = LoginAndTabsTest.nextStarted();
        assertEquals(ProgressSubActivity.class.getName(), next.getComponent().getClassName());
        InitViewEvent detailConfig = next.getParcelableExtra("config");
        assertEquals(Constants.HOST_URL + "/detail", detailConfig.getUrl());
        assertEquals("Detail", detailConfig.getTitle());
        PadHost.pageCalls(web(home), "newWindow", "{\"url\":\"/plain\"}", "");
        assertEquals(SubActivity.class.getName(), LoginAndTabsTest.nextStarted().getComponent().getClassName());

        ProgressSubActivity detail = Robolectric.buildActivity(ProgressSubActivity.class, next).setup().get();
        SubActivity third = open(SubActivity.class, config("{\"url\":\"/third\"}"));
        // Step 1 from the top page closes only that page. Step 2 from detail then closes detail
        // and home, the caller and the page before it in the order they were opened.
        PadHost.pageCalls(web(third), "closeWindow", "{\"step\":1}", "");
        assertTrue(third.isFinishing());
        assertFalse(detail.isFinishing());
        PadHost.pageCalls(web(detail), "closeWindow", "{\"step\":2}", "");
        assertTrue(detail.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backGoesToThePageWhileRegisteredAndAsksTwiceOnLogin() throws Exception {
        SubActivity page = open(SubActivity.class, config("{\"url\":\"/detail\"}"));
        PadHost.pageLoaded(web(page));
        // While registerBack is in force, back is sent to the page as a callBack message and the
        // activity stays open. After releaseBack, the same key finishes it.
        PadHost.pageCalls(web(page), "registerBack", "", "");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        PadHost.idle();
        assertEquals("callBack", last(web(page)).getString("handlerName"));
        assertFalse(page.isFinishing());
        PadHost.pageCalls(web(page), "releaseBack", "", "");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(page.isFinishing());

        // With navType "3", the first back press only shows the toast checked below and keeps the
        // activity open.
        SubActivity login = open(SubActivity.class, config("{\"url\":\"/login\",\"navType\":\"3\"}"));
        login.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        PadHost.idle();
        assertEquals("再按一次退出程序", LoginAndTabsTest.toastText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void toastAndPullToRefreshRoundTrip() throws Exception {
        ProgressSubActivity page = open(ProgressSubActivity.class, config("{\"url\":\"/list\",\"pullDown\":true}"));
        WebView web = web(page);
        PadHost.pageLoaded(web);
        // The toast handler shows its data string as it stands.
        PadHost.pageCalls(web, "toast", "saved", "");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        SmartRefreshLayout layout = page.findViewById(R.id.load_and_refresh_view);
        // registerPull sets the layout's mEnableRefresh to false; releasePull sets it back to
        // true.
        PadHost.pageCalls(web, "registerPull", "", "");
        assertFalse((Boolean) ReflectionHelpers.getField(layout, "mEnableRefresh"));
        PadHost.pageCalls(web, "releasePull", "", "");
        assertTrue((Boolean) ReflectionHelpers.getField(layout, "mEnableRefresh"));

        // An auto refresh sends pullDown to the page and stays Refreshing until the page answers
        // that callback id with name "pullDown". In the second round, an answer with another name
        // leaves it Refreshing.
        layout.autoRefresh();
        // Moves the looper clock on by one second so that posted work runs before the state is
        // read.
        PadHost.idleFor(1000);
        JSONObject pullDown = last(web);
        assertEquals("pullDown", pullDown.getString("handlerName"));
        assertEquals(RefreshState.Refreshing, layout.getState());
        PadHost.pageAnswers(web, pullDown.getString("callbackId"), "{\"name\":\"pullDown\"}");
        PadHost.idleFor(1000);
        assertEquals(RefreshState.None, layout.getState());
        layout.autoRefresh();
        PadHost.idleFor(1000);
        PadHost.pageAnswers(web, last(web).getString("callbackId"), "{\"name\":\"other\"}");
        PadHost.idleFor(1000);
        assertEquals(RefreshState.Refreshing, layout.getState());
    }

    @Test
    public void messagesReachEveryPageOrTheNamedOneAndStatusSwapsTheFilter() throws Exception {
        SubActivity a = open(SubActivity.class, config("{\"url\":\"/a\",\"pageName\":\"A\"}"));
        SubActivity b = open(SubActivity.class, config("{\"url\":\"/b\",\"pageName\":\"B\"}"));
        PadHost.pageLoaded(web(a));
        PadHost.pageLoaded(web(b));
        // An empty handler name sends the data to every loaded page. informWebView with a name
        // reaches only the page whose pageName matches, so A's last message stays "hello".
        PadHost.pageCalls(web(a), "", "hello", "");
        assertEquals("hello", last(web(a)).getString("data"));
        assertEquals("hello", last(web(b)).getString("data"));
        PadHost.pageCalls(web(a), "informWebView", "{\"name\":\"B\",\"data\":\"only-b\"}", "");
        assertEquals("only-b", last(web(b)).getString("data"));
        assertEquals("hello", last(web(a)).getString("data"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.kq_btn)).performClick();
        PadHost.idle();
        WebView customer = LoginAndTabsTest.visibleTabPage(main);
        // The title bar is found two parents up from the tab's WebView; child 2 of the bar holds
        // the action icons.
        ViewGroup actions = (ViewGroup) ((ViewGroup) ((ViewGroup) customer.getParent().getParent()).findViewById(R.id.title_bar)).getChildAt(2);
        assertEquals(R.mipmap.ic_filtrate, resIdOf((ImageView) actions.getChildAt(0)));
        // filtrateStatus with isChange true replaces the single filter icon with the finished icon
        // instead of adding a second one.
        PadHost.pageCalls(customer, "filtrateStatus", "{\"isChange\":true}", "");
        assertEquals(1, actions.getChildCount());
        assertEquals(R.mipmap.ic_filtrate_finish, resIdOf((ImageView) actions.getChildAt(0)));
    }

    @Test
    public void titleBarFollowsTheConfig() throws Exception {
        // Colors are parsed from hex strings: #ff0000 is expected to give Color.RED and #00ff00
        // Color.GREEN. With opacity 1, the bar is fully opaque green.
        SubActivity page = open(SubActivity.class, config("{\"url\":\"/shop\",\"title\":\"Shop\",\"titleColor\":\"#ff0000\",\"barColor\":\"#00ff00\","
                + "\"opacity\":1,\"hasBack\":true,\"toolsWay\":[{\"text\":\"Share\",\"name\":\"share\"}]}"));
        CookieTitleBar bar = page.findViewById(R.id.title_bar);
        // Child 0 of the bar is the back icon, child 1 the title and child 2 the tools container.
        TextView title = (TextView) bar.getChildAt(1);
        assertEquals("Shop", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(R.mipmap.ic_back, resIdOf((ImageView) bar.getChildAt(0)));
        PadHost.pageLoaded(web(page));
        TextView share = (TextView) ((ViewGroup) bar.getChildAt(2)).getChildAt(0);
        assertEquals("Share", share.getText().toString());
        // Clicking a tool sends its name as the handler name; clicking the back icon after that
        // finishes the page.
        share.performClick();
        assertEquals("share", last(web(page)).getString("handlerName"));
        bar.getChildAt(0).performClick();
        assertTrue(page.isFinishing());

        // With navType "2" and no title, the bar starts transparent and takes its text from the
        // WebView's received title. After a 450 px scroll it turns to the theme color at full
        // opacity with a white title. The two tools collapse into one icon, which opens a popup
        // list of both with Copy as item 1.
        SubActivity untitled = open(SubActivity.class, config("{\"url\":\"/news\",\"navType\":\"2\","
                + "\"toolsWay\":[{\"text\":\"Share\",\"name\":\"share\"},{\"text\":\"Copy\",\"name\":\"copy\"}]}"));
        CookieTitleBar untitledBar = untitled.findViewById(R.id.title_bar);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) untitledBar.getBackground()).getColor());
        shadowOf(web(untitled)).getWebChromeClient().onReceivedTitle(web(untitled), "News of the day");
        assertEquals("News of the day", ((TextView) untitledBar.getChildAt(1)).getText().toString());
        web(untitled).scrollTo(0, 450);
        int theme = page.getResources().getColor(R.color.theme, null);
        assertEquals(CookieTitleBar.changeAlpha(theme, 255), ((ColorDrawable) untitledBar.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) untitledBar.getChildAt(1)).getCurrentTextColor());
        ((ViewGroup) untitledBar.getChildAt(2)).getChildAt(0).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Copy", list.getAdapter().getItem(1));
    }

    @Test
    public void aSecondPageOfTheSameNameReplacesTheFirst() throws Exception {
        // Two pages named cart are expected to stay open together while pageIsRepeat is not given.
        // A third with pageIsRepeat false finishes both earlier pages of that name once it loads
        // and stays open itself.
        SubActivity first = open(SubActivity.class, config("{\"url\":\"/cart\",\"pageName\":\"cart\"}"));
        PadHost.pageLoaded(web(first));
        SubActivity again = open(SubActivity.class, config("{\"url\":\"/cart\",\"pageName\":\"cart\"}"));
        PadHost.pageLoaded(web(again));
        assertFalse(first.isFinishing());
        SubActivity replacing = open(SubActivity.class, config("{\"url\":\"/cart\",\"pageName\":\"cart\",\"pageIsRepeat\":false}"));
        PadHost.pageLoaded(web(replacing));
        assertTrue(first.isFinishing());
        assertTrue(again.isFinishing());
        assertFalse(replacing.isFinishing());
    }
}
