/*
 * Robolectric tests that run the app's content screens against the in-process BackendServer that
 * AppTest starts and resets before each test. They cover the news list, web pages, the home banner
 * and its cache, version checks with download, and cache clearing. Each test drives screens
 * through AppTest helpers, then waits on the main looper with waitUntil or settle, because HTTP
 * answers arrive from other threads. serverAnswers swaps in a fixed-answer server, and AppTest's
 * @After restores the normal one.
 */
package com.calterel.chargingpile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.javabean.NewsListBean;
import com.calterel.chargingpile.javabean.TopImageBean;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.my.AboutMe;
import com.calterel.chargingpile.myActivity.FirstNewsActivity;
import com.calterel.chargingpile.myActivity.Guide_Web;
import com.calterel.chargingpile.myActivity.ManagementActivity;
import com.calterel.chargingpile.myActivity.NewsDetai;
import com.calterel.chargingpile.myActivity.WebDetailActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.sqlitdata.DataBaseHandler;
import com.calterel.chargingpile.utils.FileUtil;
import com.calterel.chargingpile.view.LoadingFooter;
import com.calterel.chargingpile.view.PageListView;
import com.qiangxi.checkupdatelibrary.dialog.ForceUpdateDialog;
import com.qiangxi.checkupdatelibrary.dialog.UpdateDialog;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTest {
    /**
     * PHONE is the account the tests create on the server; WRITE is the storage permission the
     * cache test denies and then grants.
     */
    private static final String PHONE = "13800000020";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Test
    public void newsPagesRefreshesAndEnds() throws Exception {
        // Logging in first lets the news tile open the list directly instead of the login screen.
        logIn(PHONE, "1.00", false);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.new_layout);
        FirstNewsActivity news = next(FirstNewsActivity.class);
        PageListView list = (PageListView) news.findViewById(R.id.new_lv);
        // The first page brings 15 rows, and getCount also counts the footer view, hence 15 + 1.
        waitUntil(() -> list.getCount() == 15 + 1); // rows and the footer
        assertEquals(LoadingFooter.State.Idle, list.getLoadingFooter().getState());
        // Selecting position 15, the footer, reaches the end of the list and makes onScroll
        // request the next page. With 20 rows in total, the footer then reads TheEnd.
        list.setSelection(15);
        waitUntil(() -> list.getCount() == 20 + 1);
        assertEquals(LoadingFooter.State.TheEnd, list.getLoadingFooter().getState());
        Map<String, String> item = new HashMap<>();
        item.put("id", "21");
        item.put("title", "最新消息");
        item.put("source", "桩小二");
        item.put("date", "2030-01-01");
        // A 21st item is added to the server's seed so that a refresh has something new to put
        // first.
        server.seed.news.add(item);
        // Scrolling back to the top matters, because SwipeRefreshLayout starts a pull only when
        // its child cannot scroll further up.
        list.setSelection(0);
        idleFor(100);
        pullDown(news.findViewById(R.id.new_swipeRefresh));
        // The refresh reloads the first page: 15 rows plus the footer make 16, with the new item
        // at position 0, and an Idle footer lets paging resume.
        waitUntil(() -> list.getCount() == 16 && "最新消息".equals(((NewsListBean) list.getItemAtPosition(0)).TITLE));
        assertEquals(LoadingFooter.State.Idle, list.getLoadingFooter().getState());
    }

    @Test
    public void guideLoadsThePageTheServerNamesAndTheArrowClosesIt() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.guide_layout);
        Guide_Web guide = next(Guide_Web.class);
        // The guide URL comes from the server, so the test waits for the load to happen instead of
        // asserting right after launch.
        waitUntil(() -> (server.base + "chargepileweb/index.html").equals(lastUrl(guide)));
        click(guide, R.id.nav_back_btn);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void bannerCachedAcrossRefreshesShownOfflineAndOpensItsPage() throws Exception {
        // The city is saved before launch and the third banner is moved to another city, which
        // leaves exactly the two images listed in sent.
        MyApplication.kv.put("cityStr", "济南市");
        MyApplication.kv.commit();
        server.seed.banners.get(2).put("city", "青岛");
        List<String> sent = Arrays.asList(server.base + "img/banner1.png", server.base + "img/banner2.png");
        MainActivity first = launch(MainActivity.class);
        waitUntil(() -> images(first).getChildCount() == 2);
        // A second launch fetches the banners again, and the cache must then hold each image once
        // and in order, not duplicates.
        MainActivity again = launch(MainActivity.class);
        waitUntil(() -> images(again).getChildCount() == 2);
        List<String> cached = new ArrayList<>();
        for (TopImageBean bean : new DataBaseHandler(app).queryTopImageBean()) {
            cached.add(bean.IMAGE);
        }
        assertEquals(sent, cached);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the third MainActivity has to fill the banner from the database
        // cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewGroup offline = images(launch(MainActivity.class));
        assertEquals(2, offline.getChildCount());
        // The network is restored before the click so the banner's page can load.
        shadowOf(cm).setActiveNetworkInfo(network);
        offline.getChildAt(1).performClick();
        WebDetailActivity page = next(WebDetailActivity.class);
        assertEquals(server.base + "banner/2.html", lastUrl(page));
        // "phonemethod" is the JavaScript interface the page registers; its method is called by
        // reflection, as page script would call it.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.web_webview)).getJavascriptInterface("phonemethod");
        Method call = bridge.getClass().getMethod("callphoneMethod", String.class, String.class);
        call.setAccessible(true);
        // An argument of "0" only shows the message and keeps the page open, while "1" shows it
        // and finishes the page.
        call.invoke(bridge, "0", "感谢您的关注");
        assertEquals("感谢您的关注", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        call.invoke(bridge, "1", "已了解充值优惠");
        assertEquals("已了解充值优惠", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void managementPagesCarryTheSessionCookie() {
        // The user exists only on the server, so the news tile first opens the login screen and
        // continues to the news list after login.
        server.addUser(PHONE, "123456", "张三", "1.00", true);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.new_layout); // a tile that asks for a login first
        LoginActivty login = next(LoginActivty.class);
        type(login, R.id.login_username, PHONE);
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_btn);
        waitUntil(() -> MyApplication.ISLOGN);
        next(FirstNewsActivity.class);
        // After login, retUrl holds the page before ";" and the session id after "=", which must
        // reach the WebView as the JSESSIONID cookie.
        String retUrl = MyApplication.kv.getString("retUrl", "");
        String page = retUrl.split(";")[0];
        String cookie = "JSESSIONID=" + retUrl.split("=")[1];
        // The manage tab is visible because the user was created as an operator, the last addUser
        // argument being true.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_manage).getVisibility());
        click(main, R.id.tab_manage);
        assertEquals(page, shadowOf((WebView) main.findViewById(R.id.web_webview)).getLastLoadedUrl());
        assertEquals(cookie, CookieManager.getInstance().getCookie(page));
        click(main, R.id.tab_my);
        click(main, R.id.manage_layout);
        ManagementActivity manage = next(ManagementActivity.class);
        assertEquals(page, lastUrl(manage));
        assertEquals(cookie, CookieManager.getInstance().getCookie(page));
        WebView web = (WebView) manage.findViewById(R.id.web_webview);
        // Loading about:blank first means the next assertion can only pass if the share icon
        // really reloads the page.
        web.loadUrl("about:blank");
        click(manage, R.id.share_iv); // loads the page again
        assertEquals(page, lastUrl(manage));
    }

    @Test
    public void updateCheckComparesVersionsAndDownloads() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        // V1.0.0 is the installed app's version as the My tab shows it.
        assertEquals("V1.0.0", text(main, R.id.update_tv));
        click(main, R.id.update_layout);
        waitForToast("已是最新版本");
        // A higher versionCode on the server makes the next check offer an update.
        server.seed.version.versionCode = "2";
        server.seed.version.updateversion = "1.1.0";
        click(main, R.id.update_layout);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // After updateForce changes to 0, the check must show ForceUpdateDialog instead of
        // UpdateDialog.
        server.seed.version.updateForce = 0;
        click(main, R.id.update_layout);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog draws its button as a TextView, so it is found by its text and clicked the
        // way a user would.
        findText(dialog.getWindow().getDecorView(), "下载更新").performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The install intent carries the APK MIME type, and the downloaded file's
        // assets/version.txt must read 1.1.0.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        try (ZipFile apk = new ZipFile(new File(FileUtil.getSDPath(), "zhuangxiaoer"))) {
            assertEquals("1.1.0", new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), "UTF-8"));
        }
        // Resetting toasts keeps the next wait from matching the earlier "已是最新版本" toast.
        ShadowToast.reset();
        AboutMe about = launch(AboutMe.class);
        assertEquals("桩小二  v 1.0.0", text(about, R.id.text_version));
        click(about, R.id.updating_btn);
        waitForToast("已是最新版本");
    }

    @Test
    public void clearCacheAsksForStorageAndShowsNewSize() throws Exception {
        // One MiB of junk (1024 * 1024 bytes) in the storage folder makes the cache size read
        // 1.00M.
        File junk = new File(FileUtil.getSDPath(), "junk.bin");
        Files.write(junk.toPath(), new byte[1024 * 1024]);
        // Storage is denied first, so clearing must go through a permission request instead of
        // deleting at once.
        shadowOf(app).denyPermissions(WRITE);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        assertEquals("1.00M", text(main, R.id.clear_cache_tv));
        click(main, R.id.clear_cache_layout);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        // Nothing is deleted before the permission result arrives.
        assertTrue(junk.exists());
        shadowOf(app).grantPermissions(WRITE);
        // Result 0 is PackageManager.PERMISSION_GRANTED; after it the file is gone and the size
        // reads 0.00M.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertFalse(junk.exists());
        assertEquals("0.00M", text(main, R.id.clear_cache_tv));
    }

    @Test
    public void newsDetailLoadsTheServersIntroduction() {
        // NewsDetai loads its introduction page relative to the server base URL.
        assertEquals(server.base + "indecrct.html", lastUrl(launch(NewsDetai.class)));
    }

    @Test
    public void homeViewMadeAgainLetsGoOfEventsAndShowsEachBannerOnce() {
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> images(main).getChildCount() > 0);
        int shown = images(main).getChildCount();
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("first");
        // Detaching the home fragment destroys its view, and the fragment must no longer be
        // registered with EventBus at that point.
        main.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(first));
        main.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        // settle waits for any banner request the rebuilt view started, so the count is compared
        // only after every answer is handled; it must match, not double.
        settle();
        assertEquals(shown, images(main).getChildCount());
    }

    @Test
    public void manageTabWithoutSessionPartAndDocumentWithNoViewer() {
        // This retUrl has no ";" session part, so the manage tab has to load it unchanged.
        String page = server.base + "manage/index.html";
        MyApplication.kv.put("retUrl", page);
        MyApplication.kv.commit();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_manage);
        WebView web = (WebView) main.findViewById(R.id.web_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, as
        // it would on a device.
        shadowOf(app).checkActivities(true); // as a device: no app here views .doc files
        // Both links must be taken away from the WebView (true), and with no handler available, no
        // activity is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base + "files/rules.doc"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:service@example.com"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateCheckWithoutVersionCodeSaysServerFailed() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        // settle lets the requests started by the My tab finish against the normal backend before
        // answers are switched.
        settle();
        // A 200 reply whose JSON lacks versionCode has to produce the same toast as a failed
        // request.
        serverAnswers(200, "{\"updateversion\":\"1.1.0\"}");
        click(main, R.id.update_layout);
        waitForToast("服务器访问异常");
    }

    /**
     * Returns the URL most recently loaded into the screen's web_webview, read through its
     * Robolectric shadow.
     */
    private static String lastUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_webview)).getLastLoadedUrl();
    }

    /**
     * The banner's first child holds one view per image, so its child count is the number of
     * banners shown.
     */
    private static ViewGroup images(Activity main) {
        return (ViewGroup) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
    }

    @Test // a pull that fails stops spinning
    public void newsPullThatFailsStopsSpinning() throws Exception {
        FirstNewsActivity news = launch(FirstNewsActivity.class);
        PageListView list = (PageListView) news.findViewById(R.id.new_lv);
        waitUntil(() -> list.getCount() == 15 + 1);
        // From here on every request gets 500, so the pull's refresh fails.
        serverAnswers(500, "");
        SwipeRefreshLayout pull = news.findViewById(R.id.new_swipeRefresh);
        pullDown(pull);
        settle();
        assertFalse(pull.isRefreshing());
        // The failed refresh leaves the first page's 15 rows and the footer in place.
        assertEquals(15 + 1, list.getCount());
    }
}
