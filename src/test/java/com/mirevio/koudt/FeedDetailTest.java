/*
 * Robolectric tests of the feed detail pager, run against the seeded server. They open the detail
 * screens with the same extras the feed lists send, reach each page's fragment through the
 * ViewPager switcher tag, and bind list rows by hand through their own adapters. Each action
 * (like, collect, comment, report, share) is checked three ways: the toast, the updated views, and
 * the server's request log or stored state. Constant's statics and the cookie cache are shared
 * with the app, so each test sets them before opening a screen, and resetStatics clears the two
 * Constant fields afterwards.
 */
package com.mirevio.koudt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirevio.koudt.activity.FeedDetailActivity;
import com.mirevio.koudt.activity.HomeDetailActivity;
import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.activity.MainActivity;
import com.mirevio.koudt.adapter.FeedAdapter;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.cache.ACache;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.fragment.HotFragment;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.FavorResult;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.MyDateUitils;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

/** The feed detail pager, what can be done with a feed there, and the Weibo share result page. */
public class FeedDetailTest extends AppTest {

    @After
    public void resetStatics() {
        // These fields are static and outlive the activity. A value left behind would change the
        // next test's start page or autoplay behaviour.
        Constant.startPostion = 0;
        Constant.IS_WIFI = false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the detail of the given feeds (as the server lists them to uid) with the extras HotFragment sends. */
    private static FeedDetailActivity open(String uid, String... ids) {
        LinkedList<FeedBean> beans = new LinkedList<>();
        for (String id : ids) {
            // A null uid fetches the feed as user 0 and stores no id cookie. The logged-out tests
            // rely on that.
            beans.add(new Gson().fromJson(server.feed(id, uid == null ? "0" : uid), FeedBean.class));
        }
        if (uid != null) {
            CookieTask.addCookie("id", uid, app());
        }
        // Zeroed along with the postion extra so that a leftover static value cannot select a
        // different start page.
        Constant.startPostion = 0;
        Intent i = new Intent(app(), FeedDetailActivity.class)
                .putExtra("postion", 0).putExtra("feedbeans", beans).putExtra("flag", "3");
        return Robolectric.buildActivity(FeedDetailActivity.class, i).setup().get();
    }

    private static View page(FeedDetailActivity a, int p) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>. Only
        // pages the pager has already built are found; any other position gives a null fragment
        // and throws here.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + p).getView();
    }

    /** The row a list shows at pos, bound by its own adapter. */
    private static View row(RecyclerView list, int pos) {
        RecyclerView.Adapter a = list.getAdapter();
        // Creates and binds a new holder instead of reading a laid-out child, so rows the list has
        // not laid out can also be checked. The view is not attached to the list, but its click
        // listeners come from the adapter.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    private static RecyclerView comments(View page) {
        RecyclerView list = page.findViewById(R.id.rl_comment);
        // The adapter is set asynchronously. Waiting for it keeps callers from reading a null
        // adapter.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // Compares by the resource id the drawable was created from, read through Robolectric's
        // shadow, not by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String lastRequest(String api) {
        String last = null;
        for (String r : server.requests()) {
            // Logged requests look like "<path> <form body>". The trailing space in the prefix
            // keeps favor from matching favorCmt. The last match wins, and null means no such
            // request was made.
            if (r.startsWith("/api/V1.1/" + api + ".php ")) {
                last = r;
            }
        }
        return last;
    }

    private static String startedActivity(Activity a) {
        // Takes the next started intent, so each call consumes one launch.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean clickText(View v, String text) {
        // Depth-first search for a TextView with exactly this text. performClick returns true only
        // if a click listener handled the tap.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the report icon of the page and "举报" in the action sheet it opens. */
    private static void report(View page) {
        click(page, R.id.iv_jubao);
        // Fails if no view in the dialog shows "举报" or if that view has no click listener.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报"));
    }

    private static PopupWindow sharePopup(View page) {
        click(page, R.id.iv_share);
        // Robolectric records the latest popup shown by the application; the isShowing assert
        // proves the tap opened it.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    private static RecyclerView hotList(MainActivity main) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The tag suffix skips HotFragment instances at other pager positions.
                if (f instanceof HotFragment && f.getTag().endsWith(":0")) {
                    list[0] = f.getView().findViewById(R.id.lv_collect);
                }
            }
            // Ready once the first batch of 20 feeds is listed. The one-element array lets the
            // lambda hand the list out.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 20;
        });
        return list[0];
    }

    @Test
    public void hotItemOpensDetailWithUserTimeCountsPicturesAndLoadsMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 14 of 20 is tapped so that the detail starts near the end of what is loaded.
        row(hotList(main), 14).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FeedBean clicked = ((List<FeedBean>) intent.getSerializableExtra("feedbeans")).get(14);
        FeedDetailActivity d = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        JsonObject f = server.feed(clicked.getId(), "0");
        View v = page(d, 0);
        assertEquals(f.getAsJsonObject("issueUser").get("name").getAsString(), text(v, R.id.tv_nickname));
        // The head URL is checked on the image view's tag, not on a loaded bitmap.
        assertEquals(f.getAsJsonObject("issueUser").get("head").getAsString(), v.findViewById(R.id.iv_headpic).getTag());
        assertEquals(MyDateUitils.format(f.get("time").getAsLong()), text(v, R.id.tv_time));
        assertEquals(f.get("favorCount").getAsString(), text(v, R.id.tv_zancount));
        assertEquals(f.get("commentCount").getAsString(), text(v, R.id.tv_comment));
        assertEquals(f.getAsJsonArray("picture").size(), ((RecyclerView) v.findViewById(R.id.rl_feed)).getAdapter().getItemCount());
        ViewPager pager = d.findViewById(R.id.viewpager);
        // The pager holds the tapped feed and every feed after it: 20 - 14 = 6 pages.
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(1); // item 15 of 20: five from the end
        // Reaching a page five from the end loads the next batch, and the pager grows from 6 to 11
        // pages.
        waitFor(() -> pager.getAdapter().getCount() == 11);
        assertTrue(lastRequest("getGifList").contains("userId=0&type=1&lastId=20&"));
    }

    @Test
    public void cachedPicturesShowWhole() throws Exception {
        // Copies feed 14's two pictures into Constant.logPath, the folder where downloads land in
        // the other tests, so the detail can show them without fetching.
        new File(Constant.logPath).mkdirs();
        for (String pic : new String[]{"pic2.png", "gif3.gif"}) { // feed 14's pictures
            Files.copy(new File("stubs/server/seed/pics", pic).toPath(), new File(Constant.logPath, pic).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        RecyclerView list = page(open(null, "14"), 0).findViewById(R.id.rl_feed);
        waitFor(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_gif)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.iv_gif)).getDrawable() != null);
        // Lets delayed layout passes run after the images arrive. The list must then fit both rows
        // whole (its height equals the second row's decorated bottom), and the first image must
        // not be collapsed.
        advance(100);
        assertEquals(2, list.getChildCount());
        assertEquals(list.getLayoutManager().getDecoratedBottom(list.getChildAt(1)), list.getHeight());
        assertTrue(list.getChildAt(0).getHeight() > 100);
    }

    @Test
    public void gifPlaysOnTapAndAutoplaysOnlyOnWifiWithTheSettingOn() {
        File gif = new File(Constant.logPath, "gif1.gif"); // feed 12's only picture
        // Deleted first so that the later exists check proves the tap downloaded the file.
        gif.delete();
        // Autoplay is switched on, but without Wi-Fi the play button still shows.
        ACache.get(app()).put("is_autoplay", "yes");
        View item = ((RecyclerView) page(open(null, "12"), 0).findViewById(R.id.rl_feed)).getChildAt(0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_play).getVisibility()); // not on Wi-Fi
        click(item, R.id.iv_play);
        waitFor(() -> ((ImageView) item.findViewById(R.id.iv_gif)).getDrawable() instanceof GifDrawable);
        assertTrue(gif.exists());
        gif.delete();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Rerunning onCreate refreshes the static Wi-Fi flag, which resetStatics clears after the
        // test.
        app().onCreate(); // the application reads the network type
        View auto = ((RecyclerView) page(open(null, "12"), 0).findViewById(R.id.rl_feed)).getChildAt(0);
        assertEquals(View.GONE, auto.findViewById(R.id.iv_play).getVisibility());
        waitFor(() -> ((ImageView) auto.findViewById(R.id.iv_gif)).getDrawable() instanceof GifDrawable);
        assertTrue(gif.exists());
        // Wi-Fi is still on here, so turning the setting off alone brings the play button back:
        // autoplay needs both conditions.
        ACache.get(app()).put("is_autoplay", "no");
        View off = ((RecyclerView) page(open(null, "12"), 0).findViewById(R.id.rl_feed)).getChildAt(0);
        assertEquals(View.VISIBLE, off.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void downloadEndingAfterItsRowIsReusedLeavesThatRowAlone() throws Exception {
        // One holder is bound to an uncached GIF, its download is started, and the holder is then
        // rebound to a cached GIF. The late download must not replace what the row now shows.
        File gif1 = new File(Constant.logPath, "gif1.gif"), gif3 = new File(Constant.logPath, "gif3.gif");
        gif1.delete();
        new File(Constant.logPath).mkdirs();
        Files.copy(new File("stubs/server/seed/pics/gif3.gif").toPath(), gif3.toPath(), StandardCopyOption.REPLACE_EXISTING);
        FeedBean feed = new Gson().fromJson(server.feed("12", "0"), FeedBean.class); // gif1
        // Appends feed 14's second picture to feed 12, so the adapter has gif1 at position 0 and
        // gif3 at position 1.
        feed.getPicture().add(new Gson().fromJson(server.feed("14", "0"), FeedBean.class).getPicture().get(1)); // gif3
        FeedDetailActivity d = open(null, "12");
        RecyclerView list = page(d, 0).findViewById(R.id.rl_feed);
        // A separate adapter over the edited feed. Its holder is bound by hand so that one row can
        // move between positions.
        RecyclerView.Adapter adapter = new FeedAdapter(d, feed);
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(h, 0);
        click(h.itemView, R.id.iv_play); // gif1 starts downloading
        adapter.bindViewHolder(h, 1); // the row now shows gif3, already cached
        click(h.itemView, R.id.iv_play);
        Drawable shown = ((ImageView) h.itemView.findViewById(R.id.iv_gif)).getDrawable();
        assertTrue(shown instanceof GifDrawable);
        // Once gif1 exists, the sleep gives the download's finishing work time to post to the
        // looper, and advance(0) runs it. The row must still hold the very same drawable instance.
        waitFor(gif1::exists);
        Thread.sleep(300);
        advance(0);
        assertSame(shown, ((ImageView) h.itemView.findViewById(R.id.iv_gif)).getDrawable());
    }

    @Test
    public void unreadableAnswersReachTheFailureBranch() {
        String[] failed = new String[1];
        // An HTML body instead of JSON has to reach onFaile with the generic data-error text
        // instead of throwing.
        new HttpStringResponseHandler<FavorResult>(app(), FavorResult.class, true, false) {
            @Override
            public void onFaile(String res) {
                failed[0] = res;
            }
        }.onResponse("<html>busy</html>", 0);
        assertEquals("数据错误", failed[0]);
    }

    @Test
    public void commentsShowTheirOwnTimesAndPostingAddsOne() {
        // The name cookie is shown as the author of the comment posted below.
        CookieTask.addCookie("name", "小鹿", app());
        View v = page(open("2", "1"), 0);
        RecyclerView list = comments(v);
        View first = row(list, 0);
        // The nickname line joins the name and the comment's own time, given in seconds, with four
        // spaces.
        assertEquals("小鹿    " + MyDateUitils.format(1717014811L), text(first, R.id.tv_nickname));
        assertEquals("沙发", text(first, R.id.tv_content));
        int n = list.getAdapter().getItemCount();
        click(v, R.id.tv_tocomment);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_input).getVisibility());
        ((TextView) v.findViewById(R.id.et_sendmessage)).setText(" 好图 ");
        click(v, R.id.btn_send);
        awaitToast("评论成功");
        // Only the leading fields of the form are checked, in order; whatever follows the last &
        // is not.
        assertTrue(lastRequest("comment").startsWith("/api/V1.1/comment.php userId=2&commentid=1&type=0&info=好图&source=2&"));
        assertEquals(n + 1, list.getAdapter().getItemCount());
        assertEquals(String.valueOf(n + 1), text(v, R.id.tv_comment));
        // The appended row shows the current time in seconds, the same unit as the seeded
        // comment's time.
        assertEquals("小鹿    " + MyDateUitils.format(System.currentTimeMillis() / 1000), text(row(list, n), R.id.tv_nickname));
        assertEquals(View.GONE, v.findViewById(R.id.ll_input).getVisibility());
    }

    @Test
    public void pageRebuiltByThePagerListsItsCommentsOnce() {
        // Three feeds, so that swiping to 1, 2, 1 and back to 0 makes the pager drop page 0's view
        // and rebuild it. The rebuilt list must settle at commentCount rows and must not list the
        // comments twice.
        FeedDetailActivity d = open("2", "1", "2", "3");
        int n = server.feed("1", "2").get("commentCount").getAsInt();
        waitFor(() -> comments(page(d, 0)).getAdapter().getItemCount() == n);
        ViewPager pager = d.findViewById(R.id.viewpager);
        for (int p : new int[]{1, 2, 1, 0}) { // swipes; the pager keeps one page on each side
            pager.setCurrentItem(p);
        }
        RecyclerView list = comments(page(d, 0));
        waitFor(() -> list.getAdapter().getItemCount() == n);
    }

    @Test
    public void postingNeedsLoginThenText() {
        FeedDetailActivity d = open(null, "1");
        View v = page(d, 0);
        click(v, R.id.tv_tocomment);
        ((TextView) v.findViewById(R.id.et_sendmessage)).setText("沙发");
        click(v, R.id.btn_send);
        // Logged out, send opens login instead of posting.
        assertEquals(MCheckStepOneActivity.class.getName(), startedActivity(d));
        CookieTask.addCookie("id", "3", app());
        ((TextView) v.findViewById(R.id.et_sendmessage)).setText("   ");
        // Requests logged after this index are the only ones inspected below.
        int sent = server.requests().size();
        click(v, R.id.btn_send);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // Gives a stray request time to arrive before the log is scanned.
        advance(500);
        for (String r : server.requests().subList(sent, server.requests().size())) {
            assertFalse(r, r.startsWith("/api/V1.1/comment.php"));
        }
    }

    @Test
    public void likeInDetailCountsUpAndTellsServer() {
        View v = page(open("3", "16"), 0);
        int before = Integer.parseInt(text(v, R.id.tv_zancount));
        // The normal icon confirms that user 3 starts with feed 16 unliked.
        assertEquals(R.drawable.icon_zan_normal, image(v, R.id.iv_zan));
        click(v, R.id.iv_zan);
        awaitToast("点赞成功");
        assertEquals(String.valueOf(before + 1), text(v, R.id.tv_zancount));
        assertEquals(R.drawable.icon_zan_pressed, image(v, R.id.iv_zan));
        // The server's stored state shows the like was recorded, not just displayed.
        assertTrue(server.feed("16", "3").get("favor").getAsBoolean());
    }

    @Test
    public void likeFromTheHotListTellsServer() {
        CookieTask.addCookie("id", "2", app());
        RecyclerView list = hotList(Robolectric.buildActivity(MainActivity.class).setup().get());
        int pos = 0;
        // Walks the rows until one shows the unliked icon, so the test likes a feed this user has
        // not liked yet.
        while (image(row(list, pos), R.id.iv_zan) != R.drawable.icon_zan_normal) {
            pos++;
        }
        click(row(list, pos), R.id.iv_zan);
        awaitToast("点赞成功");
        // Rebinding the row proves the adapter's data changed, not only the tapped view.
        assertEquals(R.drawable.icon_zan_pressed, image(row(list, pos), R.id.iv_zan));
        String req = lastRequest("favor");
        assertTrue(req, req.startsWith("/api/V1.1/favor.php userId=2&feedId="));
        // Pulls the feedId digits out of the logged form; for example, "...feedId=7&way..." gives
        // 7.
        String feedId = req.replaceAll(".*feedId=(\\d+)&.*", "$1");
        assertTrue(server.feed(feedId, "2").get("favor").getAsBoolean());
    }

    @Test
    public void collectInDetailTellsServer() {
        View v = page(open("3", "17"), 0);
        assertEquals(R.drawable.icon_collect_normal, image(v, R.id.iv_collect));
        click(v, R.id.iv_collect);
        awaitToast("收藏成功");
        assertEquals(R.drawable.icon_collect_pressed, image(v, R.id.iv_collect));
        assertTrue(server.feed("17", "3").get("collection").getAsBoolean());
    }

    @Test
    public void reportFromActionSheetSendsThatFeedAndPosition() {
        FeedDetailActivity d = open("2", "19", "20");
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(1);
        int reports = server.reportCount();
        report(page(d, 1));
        awaitToast("举报成功");
        assertEquals(reports + 1, server.reportCount());
        // vcode is rebuilt here as the MD5 of three MD5 values joined together, taken from "2",
        // "20" and "2".
        assertEquals("/api/V1.1/report.php userId=2&pictureId=20&location=1&source=2&vcode="
                + Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("20") + Md5Utils.MD5("2")), lastRequest("report"));
    }

    @Test
    public void serverErrorAnswersAreShownAsTheirMsg() {
        // Opens the feed as a user the server rejects. The like has to show the server's msg and
        // leave the count and the icon unchanged.
        FeedDetailActivity d = open("9999", "21"); // a user the server does not know
        View v = page(d, 0);
        String count = text(v, R.id.tv_zancount);
        click(v, R.id.iv_zan);
        awaitToast("请先登录");
        assertEquals(count, text(v, R.id.tv_zancount));
        assertEquals(R.drawable.icon_zan_normal, image(v, R.id.iv_zan));
        ((List<FeedBean>) d.getIntent().getSerializableExtra("feedbeans")).get(0).setId("999"); // gone from the server
        int reports = server.reportCount();
        report(v);
        awaitToast("内容不存在");
        assertEquals(reports, server.reportCount());
    }

    @Test
    public void shareToQqThenTellsServer() {
        View v = page(open("2", "22"), 0);
        PopupWindow pop = sharePopup(v);
        // Sets the next share to succeed. The weixin share in the next test runs without this and
        // ends in 分享错误.
        ShareAction.presetResult(true);
        click(pop.getContentView(), R.id.ll__qq);
        // Picking a target closes the popup before the share result arrives.
        assertFalse(pop.isShowing());
        awaitToast("分享成功");
        assertTrue(lastRequest("share").startsWith("/api/V1.1/share.php userId=2&feedId=22&way=3&source=2&"));
    }

    @Test
    public void failedOrCancelledShareTellsNoOne() {
        View v = page(open("2", "23"), 0);
        int sent = server.requests().size();
        click(sharePopup(v).getContentView(), R.id.ll_weixin);
        awaitToast("分享错误");
        PopupWindow pop = sharePopup(v);
        // Cancelling shows its toast at once and closes the popup.
        click(pop.getContentView(), R.id.tv_cancel);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isShowing());
        advance(500);
        for (String r : server.requests().subList(sent, server.requests().size())) {
            assertFalse(r, r.startsWith("/api/V1.1/share.php"));
        }
    }

    @Test
    public void likeCommentCountsUpAndTellsServer() {
        RecyclerView list = comments(page(open("3", "24"), 0));
        View first = row(list, 0);
        assertEquals("再来一个", text(first, R.id.tv_content));
        // The first comment of feed 24 is 再来一个, and its like count is read before the tap.
        int likes = Integer.parseInt(text(first, R.id.tv_zancount));
        click(first, R.id.iv_zan);
        awaitToast("点赞成功");
        // A freshly bound row shows the new count, so the adapter's data changed as well.
        assertEquals(String.valueOf(likes + 1), text(row(list, 0), R.id.tv_zancount));
        assertTrue(lastRequest("favorCmt").startsWith("/api/V1.1/favorCmt.php userId=3&id=3&source=2&"));
    }

    @Test
    public void likeAndCollectWhileLoggedOutOpenLogin() {
        FeedDetailActivity d = open(null, "25");
        View v = page(d, 0);
        int sent = server.requests().size();
        // Each of the three icons must open login on its own. startedActivity consumes each
        // launch, so a tap that opens nothing fails the assert.
        for (int id : new int[]{R.id.iv_zan, R.id.iv_zan_top, R.id.iv_collect}) {
            click(v, id);
            assertEquals(MCheckStepOneActivity.class.getName(), startedActivity(d));
        }
        // The comment like in the list is gated by login the same way.
        click(row(comments(v), 0), R.id.iv_zan);
        assertEquals(MCheckStepOneActivity.class.getName(), startedActivity(d));
        advance(500);
        for (String r : server.requests().subList(sent, server.requests().size())) {
            // None of the gated endpoints may appear in the request log afterwards.
            assertFalse(r, r.matches("/api/V1.1/(favor|collection|favorCmt).php.*"));
        }
    }

    @Test
    public void weiboShareResultPageClosesOnTheFailedResult() {
        ActivityController<WBShareActivity> c = Robolectric.buildActivity(WBShareActivity.class).setup();
        // A new intent with no extras counts as a failed Weibo result, so the page finishes at
        // once.
        c.newIntent(new Intent());
        assertTrue(c.get().isFinishing());
        // The advance lets posted work run before the log is read.
        advance(100);
        assertEquals("weibo share fail", ShadowLog.getLogsForTag("WBShareCallBackActivity").get(0).msg);
    }

    /**
     * Both detail screens run the pager tests below.
     */
    private static final List<Class<? extends FragmentActivity>> DETAILS = List.of(FeedDetailActivity.class, HomeDetailActivity.class);

    private static LinkedList<FeedBean> feeds(String uid, String... ids) {
        LinkedList<FeedBean> beans = new LinkedList<>();
        for (String id : ids) {
            beans.add(new Gson().fromJson(server.feed(id, uid), FeedBean.class));
        }
        return beans;
    }

    /** The first page of a detail screen (feed tab or drawer list) over these feeds, opened with the extras its list sends. */
    private static View firstPage(Class<? extends FragmentActivity> c, String uid, LinkedList<FeedBean> beans) {
        // Unlike open, a uid is required here: it sets both the id cookie and the uid extra.
        CookieTask.addCookie("id", uid, app());
        Constant.startPostion = 0;
        Intent i = new Intent(app(), c).putExtra("postion", 0).putExtra("feedbeans", beans).putExtra("flag", "1").putExtra("uid", uid);
        FragmentActivity a = Robolectric.buildActivity(c, i).setup().get();
        // The same switcher-tag lookup as page, for position 0.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
    }

    @Test
    public void shareSendsTheShownFeedNotThePagersNextOne() {
        for (Class<? extends FragmentActivity> c : DETAILS) {
            // Feeds 22 and then 1. With the neighbouring page already built, the share must still
            // send page 0's text.
            View v = firstPage(c, "2", feeds("2", "22", "1"));
            click(sharePopup(v).getContentView(), R.id.ll_weixin);
            assertEquals(c.getName(), "冷知识", ShareAction.lastText());
            // Waiting for the error toast lets this screen's share finish before the next class
            // runs.
            awaitToast("分享错误");
        }
    }

    @Test
    public void shareOnAFeedWithoutPicturesOpensNothing() {
        for (Class<? extends FragmentActivity> c : DETAILS) {
            LinkedList<FeedBean> beans = feeds("2", "22");
            // With the picture list emptied, tapping share must not show any popup at all.
            beans.get(0).getPicture().clear();
            click(firstPage(c, "2", beans), R.id.iv_share);
            // A null latest popup means none was shown during this test.
            assertNull(c.getName(), shadowOf(app()).getLatestPopupWindow());
        }
    }
}
