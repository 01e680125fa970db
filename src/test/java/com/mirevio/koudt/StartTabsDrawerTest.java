/*
 * Exercises start-up and the main screen against the shared test server: the splash picture and
 * its download service, the three feed tabs with refresh, paging and the timed browse report, the
 * drawer's header and lists, the cache and autoplay switches, the web pages, and two formatting
 * helpers. Tabs are found by the tag the pager adapter gives each page, and the drawer lists are
 * child fragments of fragment_home; both hold an lv_collect list inside an rl_refresh layout.
 * Request checks read server.requests() from an index taken before the action, so earlier traffic
 * is ignored, and advance() moves time past the delays the refresh and report code waits for.
 * shown() and click() find out what a list holds from the feed beans its first item hands to the
 * detail screen.
 */
package com.mirevio.koudt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.mirevio.koudt.activity.HomeDetailActivity;
import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.activity.MainActivity;
import com.mirevio.koudt.activity.SettingActivity;
import com.mirevio.koudt.activity.SplashActivity;
import com.mirevio.koudt.activity.WebViewActivity;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.bean.SplashBean;
import com.mirevio.koudt.cache.ACache;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.splash.Constants;
import com.mirevio.koudt.splash.SerializableUtils;
import com.mirevio.koudt.splash.SplashDownLoadService;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.FileUtils;
import com.mirevio.koudt.utils.MyDateUitils;
import com.mirevio.koudt.view.TopView;
import com.zhy.http.okhttp.RequestCall;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Start, splash, tabs, paging, browse report, the drawer and its pages. */
public class StartTabsDrawerTest extends AppTest {
    /**
     * This file holds the serialized SplashBean record; the download service compares it with the
     * server's answer and rewrites it, and the tests read it back.
     */
    private static final File SRR = new File(Constants.SPLASH_PATH, Constants.SPLASH_FILE_NAME);

    @Test
    public void splashShowsSavedPictureDownloadsWhenOnlineThenMain() throws Exception {
        // The saved record points at the seed picture, so the splash shows that 90-pixel-wide
        // picture at once.
        saveSplash("splash1.png", Files.readAllBytes(new File("stubs/server/seed/pics/splash1.png").toPath()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable();
        assertEquals(90, shown.getBitmap().getWidth());
        // The device counts as online by default, so the splash also starts the download service
        // with the DOWNLOAD_SPLASH command.
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(SplashDownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals(Constants.DOWNLOAD_SPLASH, service.getStringExtra(Constants.EXTRA_DOWNLOAD));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Main opens only after the 2000 ms delay, and the splash finishes.
        advance(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With no active network the splash starts no download.
        shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(offline).getNextStartedService());
    }

    @Test
    public void splashDownloadSavesPictureAndRecord() throws Exception {
        // With the record gone, the service treats the server's picture as new and downloads it.
        SRR.delete();
        int from = server.requests().size();
        runSplashService();
        waitFor(() -> savedSplash() != null);
        File pic = new File(savedSplash().savePath);
        assertEquals("splash1.png", pic.getName());
        assertTrue(server.requests().subList(from, server.requests().size()).contains("/pics/splash1.png"));
        // The equal length shows the whole picture was written.
        assertEquals(new File("stubs/server/seed/pics/splash1.png").length(), pic.length());
    }

    @Test
    public void splashDownloadedAgainOnlyWhenPictureNameChanged() throws Exception {
        // The record already names splash1.png, the name the server offers, so the service must
        // fetch nothing and the old bytes must stay.
        saveSplash("splash1.png", "old".getBytes());
        int from = server.requests().size();
        runSplashService();
        waitFor(() -> ShadowLog.getLogsForTag("onResponse").stream().anyMatch(l -> l.msg.contains("pics/splash1.png")));
        // The sleep gives a download that should not happen time to appear before the negative
        // check.
        Thread.sleep(500);
        assertFalse(server.requests().subList(from, server.requests().size()).contains("/pics/splash1.png"));
        assertEquals("old", new String(Files.readAllBytes(new File(Constants.SPLASH_PATH, "splash1.png").toPath())));

        // A record naming splash0.png differs from the server's splash1.png, so this time the
        // service downloads the picture and rewrites the record.
        saveSplash("splash0.png", "old".getBytes());
        runSplashService();
        waitFor(() -> savedSplash() != null && savedSplash().savePath.endsWith("/splash1.png"));
        assertTrue(server.requests().subList(from, server.requests().size()).contains("/pics/splash1.png"));
    }

    @Test
    public void tabsLoadTypesByIndexHighlightAndDoubleBackExits() {
        int from = server.requests().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab position n loads feed type n+1; main loads tab 0 and its neighbour tab 1 at once,
        // because the pager keeps adjacent pages.
        waitRequest(from, "getGifList.php userId=0&type=1&lastId=0");
        waitRequest(from, "getGifList.php userId=0&type=2&lastId=0");
        waitFor(() -> count(list(tab(main, 0))) == 20);
        main.findViewById(R.id.ll_new).performClick();
        waitRequest(from, "getGifList.php userId=0&type=3&lastId=0");
        // Tapping ll_new moves the pager to page 2 and highlights that tab's label; a swipe to
        // page 1 moves the highlight as well.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertColors(main, R.color.bottom_text_color, R.color.bottom_text_color, R.color.bottom_new_press_color);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertColors(main, R.color.bottom_text_color, R.color.bottom_randmo_press_color, R.color.bottom_text_color);

        // The first back press only warns with a toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // A second back press inside the warning window calls System.exit. This manager allows
        // every permission but turns exit into an exception carrying the status, so the test JVM
        // survives and can assert status 0; the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exit);
        // The activity has already finished when exit is called, since the exception stops the
        // handler at that point.
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshPutsUnseenFirstAndLoadMoreAppends() {
        int from = server.requests().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment random = tab(main, 1), hot = tab(main, 0);
        waitFor(() -> count(list(random)) == 20 && count(list(hot)) == 20);
        // before holds the 20 ids in list order, taken from the beans a tap hands to the detail
        // screen.
        List<String> before = shown(main, random);
        refreshLayout(random).beginRefreshing();
        advance(2000);
        waitFor(() -> count(list(random)) > 20);
        List<String> after = shown(main, random);
        // If after holds 23 ids, then added is 3: the last 20 must equal before in the same order,
        // and the first 3 must all be new.
        int added = after.size() - 20;
        assertEquals(before, after.subList(added, after.size()));
        for (String id : after.subList(0, added)) {
            assertFalse(before.contains(id));
        }

        refreshLayout(hot).beginLoadingMore();
        advance(2000);
        // lastId is the id of the last item shown, not a count, as the newest tab's lastId=6 below
        // shows; hot's 20th item is id 20.
        waitRequest(from, "getGifList.php userId=0&type=1&lastId=20&");
        waitFor(() -> count(list(hot)) == 25);
        // The five appended items must not repeat any of the first 20.
        assertEquals(25, shown(main, hot).stream().distinct().count());
    }

    @Test
    public void endOfPagingSaysNoMoreAndStaleRefreshSaysSeenEverything() {
        int from = server.requests().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_new).performClick();
        waitFor(() -> tab(main, 2) != null && count(list(tab(main, 2))) == 20);
        Fragment newest = tab(main, 2);
        refreshLayout(newest).beginLoadingMore();
        advance(2000);
        // The newest tab's 20th item has id 6, so load more sends lastId=6 and gets 5 more.
        waitRequest(from, "type=3&lastId=6&");
        waitFor(() -> count(list(newest)) == 25);
        advance(300);

        // Five is less than a page of 20, so paging has ended: the next pull makes no request,
        // shows the no-more toast and stops loading.
        int sent = server.requests().size();
        refreshLayout(newest).beginLoadingMore();
        advance(2000);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        advance(300);
        assertFalse(refreshLayout(newest).isLoadingMore());
        assertFalse(server.requests().subList(sent, server.requests().size()).stream().anyMatch(r -> r.contains("getGifList")));

        refreshLayout(newest).beginRefreshing();
        advance(2000);
        // A refresh that brings no unseen ids sets the seen-everything header and keeps all 25
        // items.
        waitRequest(sent, "type=3&lastId=0&");
        TextView header = newest.getView().findViewById(R.id.tv_normal_refresh_header_status);
        waitFor(() -> "都被你看光了,休息,休息一下".equals(header.getText().toString()));
        assertEquals(25, count(list(newest)));
    }

    @Test
    public void emptyPageAfterTheLastItemKeepsTheListShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment hot = tab(main, 0);
        waitFor(() -> count(list(hot)) == 20);
        refreshLayout(hot).beginLoadingMore();
        advance(2000);
        waitFor(() -> count(list(hot)) == 25);
        refreshLayout(hot).beginRefreshing(); // a full first page again, so paging goes on after item 25
        advance(2000);
        TextView header = hot.getView().findViewById(R.id.tv_normal_refresh_header_status);
        waitFor(() -> "都被你看光了,休息,休息一下".equals(header.getText().toString()));
        int sent = server.requests().size();
        refreshLayout(hot).beginLoadingMore();
        advance(2000);
        // Load more past item 25 gets an empty data array.
        waitRequest(sent, "type=1&lastId=25&");
        waitFor(() -> ShadowLog.getLogsForTag("onResponse").stream().anyMatch(l -> l.msg.contains("\"data\":[]")));
        // An empty later page keeps the list visible and the no-data image hidden, so only an
        // empty list counts as no data.
        assertEquals(View.VISIBLE, refreshLayout(hot).getVisibility());
        assertEquals(View.GONE, hot.getView().findViewById(R.id.iv_nodata).getVisibility());
    }

    @Test
    public void tabLeftWithinTenSecondsNeitherReportsNorRefreshes() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment hot = tab(main.get(), 0);
        waitFor(() -> count(list(hot)) == 20);
        // advance(100) lets the list lay out first, so scrollBy moves over real rows.
        advance(100);
        list(hot).scrollBy(0, 400);
        refreshLayout(hot).beginRefreshing();
        int from = server.requests().size();
        // Destroying the activity before 10 s pass must cancel both the pending refresh and the
        // browse report, so no request follows.
        main.pause().stop().destroy();
        advance(10000);
        assertEquals(List.of(), server.requests().subList(from, server.requests().size()));
    }

    @Test
    public void tabPageRebuiltByThePagerListsItsFeedsAgain() {
        int from = server.requests().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count(list(tab(main, 0))) == 20);
        main.findViewById(R.id.ll_random).performClick();
        main.findViewById(R.id.ll_new).performClick(); // the pager keeps one page on each side
        // From the new tab, page 0 is two places away and loses its view; going back to hot
        // rebuilds it, which must request type 1 from lastId 0 again and refill 20 items.
        waitRequest(from, "type=3&lastId=0&");
        int again = server.requests().size();
        main.findViewById(R.id.ll_hot).performClick();
        waitRequest(again, "type=1&lastId=0&");
        waitFor(() -> count(list(tab(main, 0))) == 20);
    }

    @Test
    public void browseReportSendsScrolledPastIdsEvery10s() {
        int from = server.requests().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment hot = tab(main, 0);
        waitFor(() -> count(list(hot)) == 20);
        advance(100);
        list(hot).scrollBy(0, 400);
        // These are the first visible positions after scrolling 400 px, one per staggered column.
        int[] first = ((StaggeredGridLayoutManager) list(hot).getLayoutManager()).findFirstVisibleItemPositions(null);
        // Nothing is reported before the 10 s timer fires.
        assertFalse(server.requests().subList(from, server.requests().size()).stream().anyMatch(r -> r.contains("browses.php")));
        advance(10000);
        List<String> ids = shown(main, hot);
        List<String> seen = new ArrayList<>();
        for (int p : first) {
            seen.add(ids.get(p));
        }
        // Every first-visible id must appear as a whole field of the list parameter, which is then
        // split on commas.
        List<String> listed = List.of(waitRequest(from, "browses.php userId=0&list=", seen).replaceAll(".*list=([^&]*).*", "$1").split(","));
        // The 20th row was never on screen, so it is not in the report.
        assertFalse(listed.contains(ids.get(19)));
    }

    @Test
    public void drawerHeaderListsAndDetail() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no id cookie, the header offers login, the lists stay hidden, and tapping the
        // header opens step one.
        assertEquals("点击登录", ((TextView) out.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, out.findViewById(R.id.ll_list).getVisibility());
        out.findViewById(R.id.ll_head).performClick();
        assertEquals(MCheckStepOneActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        // startPostion is static and carries across tests, so it is reset before the logged-in
        // screen is built.
        Constant.startPostion = 0;
        // Writing the cookies directly makes the screen act as user 2 without a login request.
        CookieTask.addCookie("id", "2", app);
        CookieTask.addCookie("name", "小鹿", app);
        int from = server.requests().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("小鹿", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        waitRequest(from, "getHome.php userId=2&type=3&");
        List<Fragment> lists = homeFragment(main).getChildFragmentManager().getFragments();
        List<String> collected = userFeeds("2", "collection"), liked = userFeeds("2", "favor");
        // Child 0 lists collected feeds and child 1 liked ones; each must hold as many items as
        // the server marks for user 2.
        waitFor(() -> count(list(lists.get(0))) == collected.size() && count(list(lists.get(1))) == liked.size());

        Intent open = click(main, lists.get(0), 0);
        assertEquals(HomeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(collected, beans(open).stream().map(FeedBean::getId).collect(Collectors.toList()));
        // Tapping a collected item passes all collected beans to the detail screen, with flag 1.
        assertEquals("1", open.getStringExtra("flag"));
        HomeDetailActivity detail = Robolectric.buildActivity(HomeDetailActivity.class, open).setup().get();
        // The detail screen must show the issuing user's name from the server's record of the
        // first collected feed.
        String name = server.feed(collected.get(0), "2").getAsJsonObject("issueUser").get("name").getAsString();
        waitFor(() -> detail.findViewById(R.id.tv_nickname) != null);
        assertEquals(name, ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
        // Once logged in, the header opens settings instead of login.
        main.findViewById(R.id.ll_head).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerListLoadsMoreAfterAFullPage() throws Exception {
        String uid = login("13900000101").getId();
        // 22 collections fill one page of 20 with 2 left over; because the first page was full,
        // load more asks again and adds the last 2.
        for (int n = 1; n <= 22; n++) {
            post("collection.php", "userId=" + uid + "&feedId=" + n);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment collected = homeFragment(main).getChildFragmentManager().getFragments().get(0);
        waitFor(() -> count(list(collected)) == 20);
        refreshLayout(collected).beginLoadingMore();
        advance(2000);
        waitFor(() -> count(list(collected)) == 22);
    }

    @Test
    public void drawerListsFollowTheUserLoggedInAfterALogout() throws Exception {
        login("13800000002");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment collected = homeFragment(main.get()).getChildFragmentManager().getFragments().get(0);
        waitFor(() -> count(list(collected)) == userFeeds("2", "collection").size());
        // Main is paused while another screen logs out and a different user logs in; on resume it
        // must show the new name, reload for user 1 and hold only user 1's feeds.
        main.pause();
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_loginout).performClick();
        sheet("退出登录");
        int from = server.requests().size();
        login("13800000001");
        main.resume();
        assertEquals("阿呆", ((TextView) main.get().findViewById(R.id.tv_name)).getText().toString());
        waitRequest(from, "getHome.php userId=1&type=1&");
        waitFor(() -> count(list(collected)) == userFeeds("1", "collection").size());
        assertEquals(userFeeds("1", "collection"), beans(click(main.get(), collected, 0)).stream().map(FeedBean::getId).collect(Collectors.toList()));
    }

    @Test
    public void drawerListRefreshWithNothingNewSaysSeenEverything() {
        CookieTask.addCookie("id", "2", RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment collected = homeFragment(main).getChildFragmentManager().getFragments().get(0);
        waitFor(() -> count(list(collected)) == userFeeds("2", "collection").size());
        refreshLayout(collected).beginRefreshing();
        advance(2000);
        TextView header = collected.getView().findViewById(R.id.tv_normal_refresh_header_status);
        // User 2's list is already complete, so a refresh finds nothing new and the header says
        // so.
        waitFor(() -> "都被你看光了,休息,休息一下".equals(header.getText().toString()));
    }

    @Test
    public void drawerListRefreshEndsWhenTheNetworkFails() throws Exception {
        CookieTask.addCookie("id", "2", RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment collected = homeFragment(main).getChildFragmentManager().getFragments().get(0);
        // The static client behind RequestCall is read by reflection, to see when its calls are
        // done and to empty its pool.
        Field field = RequestCall.class.getDeclaredField("CLIENT");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        // Waiting for zero running calls keeps the first load from meeting the broken port below.
        waitFor(() -> count(list(collected)) > 0 && client.dispatcher().runningCallsCount() == 0);
        // Evicting pooled connections makes the refresh open a new connection, so it picks up the
        // changed proxy port.
        client.connectionPool().evictAll();
        String port = System.getProperty("http.proxyPort");
        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so
        // connections through http.proxyPort are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            int failed = ShadowLog.getLogsForTag("onError").size();
            refreshLayout(collected).beginRefreshing();
            advance(2000);
            waitFor(() -> ShadowLog.getLogsForTag("onError").size() > failed);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A failed refresh must still return to IDLE and not stay refreshing.
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refreshLayout(collected).getCurrentRefreshStatus());
    }

    @Test
    public void drawerListShowsServerErrorMsg() {
        // Id 999 has no server user; the server's error message is shown as a toast.
        CookieTask.addCookie("id", "999", RuntimeEnvironment.getApplication());
        int from = server.requests().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitRequest(from, "getHome.php userId=999&type=1&");
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void agreementAndAboutPages() throws Exception {
        MCheckStepOneActivity login = Robolectric.buildActivity(MCheckStepOneActivity.class).setup().get();
        login.findViewById(R.id.tv_xieyi).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals("register", register.getStringExtra("flag"));
        WebViewActivity agreement = Robolectric.buildActivity(WebViewActivity.class, register).setup().get();
        // The register flag loads the agreement asset under its text title, and the about flag
        // loads the about asset with an image title in place of text; available() > 0 shows each
        // asset exists and is not empty.
        assertEquals("file:///android_asset/KDT_ls.html", shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("\"口袋图\"软件许可及服务协议", ((TopView) agreement.findViewById(R.id.topview)).getTv_title_center().getText().toString());
        assertTrue(agreement.getAssets().open("KDT_ls.html").available() > 0);

        WebViewActivity about = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(login, WebViewActivity.class).putExtra("flag", "about")).setup().get();
        assertEquals("file:///android_asset/KDT_About.html", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        TopView top = about.findViewById(R.id.topview);
        assertEquals(View.VISIBLE, top.getIv_center().getVisibility());
        assertEquals(View.GONE, top.getTv_title_center().getVisibility());
        assertTrue(about.getAssets().open("KDT_About.html").available() > 0);
    }

    @Test
    public void drawerAutoplaySwitchCacheAndAbout() throws Exception {
        File dir = new File(Constant.logPath);
        dir.mkdirs();
        // Old .gif files are removed first, so the cache size counts only the 3*1024 bytes written
        // here, shown as 3KB; the png's 5000 bytes are not counted and the png survives clearing.
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".gif")) f.delete();
        }
        File gif = new File(dir, "j23.gif"), png = new File(dir, "j23.png");
        Files.write(gif.toPath(), new byte[3 * 1024]);
        Files.write(png.toPath(), new byte[5000]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView cacheSize = main.findViewById(R.id.tv_cache);
        assertEquals("3KB", cacheSize.getText().toString());

        ACache cache = ACache.get(main);
        // Autoplay starts off: each tap toggles it, stores yes or no in ACache and swaps the check
        // image.
        main.findViewById(R.id.rl_autoplay).performClick();
        assertEquals("yes", cache.getAsString("is_autoplay"));
        assertEquals(R.drawable.icon_checked, drawableRes(main.findViewById(R.id.iv_autoplay)));
        main.findViewById(R.id.rl_autoplay).performClick();
        assertEquals("no", cache.getAsString("is_autoplay"));
        assertEquals(R.drawable.icon_uncheck, drawableRes(main.findViewById(R.id.iv_autoplay)));

        main.findViewById(R.id.rl_cache).performClick();
        assertEquals("0B", cacheSize.getText().toString());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(gif.exists());
        assertTrue(png.exists());

        main.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("about", about.getStringExtra("flag"));
    }

    @Test
    public void dateFormatBoundaries() {
        // Pairs of seconds ago and label. 2699 s is 44 minutes once rounded down, and 2700 s (45
        // min) switches to hours; 86400 switches to yesterday, 172800 to days, 2592000 (30 days)
        // to months and 29030400 (336 days) to years.
        String[][] cases = {{"0", "1秒前"}, {"59", "59秒前"}, {"60", "1分钟前"}, {"2699", "44分钟前"},
                {"2700", "1小时前"}, {"86399", "23小时前"}, {"86400", "昨天"}, {"172799", "昨天"},
                {"172800", "2天前"}, {"2591999", "29天前"}, {"2592000", "1个月前"}, {"29030399", "11个月前"},
                {"29030400", "1年前"}, {"63072000", "2年前"}};
        for (String[] c : cases) {
            String got;
            long now;
            // The loop retries whenever the second changed during format(), so the test's now and
            // the helper's match and a boundary case cannot slip by one second.
            do {
                now = System.currentTimeMillis() / 1000;
                got = MyDateUitils.format(now - Long.parseLong(c[0]));
            } while (now != System.currentTimeMillis() / 1000);
            assertEquals(c[0], c[1], got);
        }
    }

    @Test
    public void sizeFormatUnits() {
        // Below 1024 bytes the size shows in B; below 1 MB it shows whole KB, with 1023.999 KB
        // truncated to 1023KB; MB shows one decimal, also truncated (just under 1 GB is 1023.0MB),
        // and 1536 MB shows as 1.50GB.
        assertEquals("0B", FileUtils.formatSize(0));
        assertEquals("1023B", FileUtils.formatSize(1023));
        assertEquals("1KB", FileUtils.formatSize(1024));
        assertEquals("1023KB", FileUtils.formatSize(1024 * 1024 - 1));
        assertEquals("1.0MB", FileUtils.formatSize(1024 * 1024));
        assertEquals("3.0MB", FileUtils.formatSize(3 * 1024 * 1024));
        assertEquals("1023.0MB", FileUtils.formatSize(1024L * 1024 * 1024 - 1));
        assertEquals("1.0GB", FileUtils.formatSize(1024L * 1024 * 1024));
        assertEquals("1.50GB", FileUtils.formatSize(1536L * 1024 * 1024));
    }

    /**
     * Leaves a picture and a SplashBean record pointing at it, as a finished download would; the
     * picture name appears in both the URL and savePath.
     */
    private static void saveSplash(String name, byte[] picture) throws Exception {
        File pic = new File(Constants.SPLASH_PATH, name);
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), picture);
        SplashBean bean = new SplashBean();
        bean.setPic("http://www.splash-host.example/pics/" + name);
        bean.savePath = pic.getAbsolutePath();
        SerializableUtils.writeObject(bean, SRR.getPath());
    }

    /**
     * Null while the record is missing or unreadable, so waitFor can poll it.
     */
    private static SplashBean savedSplash() {
        try {
            return (SplashBean) SerializableUtils.readObject(SRR);
        } catch (Exception e) {
            return null;
        }
    }

    private static void runSplashService() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SplashDownLoadService.class)
                .putExtra(Constants.EXTRA_DOWNLOAD, Constants.DOWNLOAD_SPLASH);
        // startCommand delivers the intent with flags 0 as start id 1, as after a single
        // startService.
        Robolectric.buildService(SplashDownLoadService.class, i).create().startCommand(0, 1);
    }

    private static String waitRequest(int from, String part) {
        return waitRequest(from, part, List.of());
    }

    /** Waits for a request after the first from ones that contains part and every one of the values as a whole field. */
    private static String waitRequest(int from, String part, List<String> values) {
        // The one-element array lets the lambda hand its match out. Requests are split on space,
        // =, & and comma, so values must equal whole fields: browses.php userId=0&list=7,12 gives
        // browses.php, userId, 0, list, 7 and 12, and 1 does not match 12.
        String[] found = new String[1];
        waitFor(() -> {
            List<String> r = server.requests();
            found[0] = r.subList(from, r.size()).stream()
                    .filter(s -> s.contains(part) && List.of(s.split("[ =&,]")).containsAll(values)).findFirst().orElse(null);
            return found[0] != null;
        });
        return found[0];
    }

    private static Fragment tab(MainActivity main, int position) {
        // The pager adapter tags its pages android:switcher:<pager id>:<position>; the result is
        // null until that page has been created.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static Fragment homeFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
    }

    /**
     * Tab and drawer fragments share the lv_collect and rl_refresh ids, so one helper serves both.
     */
    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.lv_collect);
    }

    private static BGARefreshLayout refreshLayout(Fragment f) {
        return f.getView().findViewById(R.id.rl_refresh);
    }

    private static int count(RecyclerView list) {
        // The count is 0 until the adapter is set, so waits can poll before loading finishes.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps an item of the list and returns the detail intent it starts. */
    private static Intent click(Activity activity, Fragment f, int position) {
        // The short advances let the list lay out before and after scrolling, since
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        advance(100);
        list(f).scrollToPosition(position);
        advance(100);
        list(f).findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The feed ids the list holds, as the app hands them to the detail screen; its visible rows must show them. */
    private static List<String> shown(Activity activity, Fragment f) {
        List<FeedBean> beans = beans(click(activity, f, 0));
        RecyclerView list = list(f);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            // Each visible row's like count must match its bean's, which ties the handed-over
            // beans to the rows on screen.
            assertEquals(beans.get(row.getAdapterPosition()).getFavorCount(),
                    ((TextView) row.itemView.findViewById(R.id.tv_zancount)).getText().toString());
        }
        return beans.stream().map(FeedBean::getId).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<FeedBean> beans(Intent detail) {
        return (List<FeedBean>) detail.getSerializableExtra("feedbeans");
    }

    /** The user's collected or liked feeds as the server holds them, newest first. */
    private static List<String> userFeeds(String uid, String flag) {
        List<String> ids = new ArrayList<>();
        // Feeds 25 down to 1 are scanned, and flag is collection or favor.
        for (int n = 25; n >= 1; n--) {
            if (server.feed(String.valueOf(n), uid).get(flag).getAsBoolean()) ids.add(String.valueOf(n));
        }
        return ids;
    }

    private static void assertColors(MainActivity main, int hot, int random, int newest) {
        assertEquals(main.getResources().getColor(hot), ((TextView) main.findViewById(R.id.tv_hot)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(random), ((TextView) main.findViewById(R.id.tv_random)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(newest), ((TextView) main.findViewById(R.id.tv_new)).getCurrentTextColor());
    }

    private static int drawableRes(View image) {
        // The shadow records the resource a drawable was made from, so the check image can be
        // compared by id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
