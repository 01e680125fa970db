/*
 * Shows a two-column staggered feed of posts from the list endpoint, with pull-to-refresh and
 * load-more, and periodically reports which posts the user has scrolled past. initView clears
 * state and calls getData("0"); getData picks the feed type from the fragment's internal index and
 * calls getGifListfinal, whose callback merges the JSON items into beans, deduplicated through
 * ids, and updates the adapter. Scrolling collects visible post ids into feedids, and a 10-second
 * timer started after each non-empty load calls browser to send them. The refresh and load-more
 * delegate callbacks set page, isFresh and isLoadingMore before calling getData, and the response
 * callback clears both flags again.
 */
package com.mirevio.koudt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.activity.FeedDetailActivity;
import com.mirevio.koudt.activity.MainActivity;
import com.mirevio.koudt.adapter.MyCollectAdapter;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.BrowsesResult;
import com.mirevio.koudt.provider.rep.GifListResult;
import com.mirevio.koudt.provider.req.BrowsesGetParams;
import com.mirevio.koudt.provider.req.GifListGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.SpaceItemDecoration;
import com.mirevio.koudt.utils.StringUtils;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.utils.WindowUtils;
import com.mirevio.koudt.view.DefineBAGRefreshView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private static final String FRAGMENT_INDEX = "fragment_index";
    private RecyclerView lv_collect;
    private BGARefreshLayout rl_refresh;
    private ImageView iv_nodata;

    /**
     * Backing list shared with the adapter and passed to the detail screen; refresh inserts at its
     * head and load-more appends at its tail.
     */
    private LinkedList<FeedBean> beans = new LinkedList<FeedBean>();
    /**
     * Ids of every item added to beans, used to skip repeats on first load and on refresh.
     */
    private ArrayList<String> ids = new ArrayList<String>();
    private MyCollectAdapter adapter;
    private DefineBAGRefreshView defineBAGRefreshView;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Size of the last non-empty batch; load-more stops asking the server once this falls below
     * 20.
     */
    private int lastPageLength = 0;
    /**
     * Count of new items in the current response, which doubles as the next insert position at the
     * head during a refresh.
     */
    private int tempCountFlag = 0;

    /**
     * 1 for the first page or a refresh, incremented per load-more; decides whether the adapter is
     * created or only notified.
     */
    private int page = 0;
    private boolean isFresh = false;
    private boolean isLoadingMore = false;
    /**
     * Result of reflexMIndex, mapped to the server's feed type in getData.
     */
    private int mCurIndex = -1;

    /**
     * Ids of posts seen while scrolling, without repeats, sent by browser and cleared only after
     * the server answers "ok".
     */
    private ArrayList<String> feedids = new ArrayList<String>();
    /**
     * Reused by findFirstVisibleItemPositions, which fills one entry per span, so two entries
     * here.
     */
    int[] firstVisibleItems = null;
    private Handler handler = new Handler();

    /**
     * Runs once for 10 s with no work per tick; each finish sends one browse report, and the
     * report's success starts it again, so reports repeat only while there are ids to send.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            this.cancel();
            browser();//每10s
        }
    };


    public static HotFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_INDEX, index);
        HotFragment hotFragment = new HotFragment();
        hotFragment.setArguments(args);
        return hotFragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HotFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HotFragment");
    }


    /**
     * Ends any running refresh or load-more animation, stops the report timer, and drops pending
     * delayed runnables so a queued refresh or load-more does not run after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //结束刷新
        rl_refresh.endLoadingMore();
        rl_refresh.endRefreshing();
        countDownTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new;
    }

    @Override
    protected void initView(View view) {
        lv_collect = (RecyclerView) view.findViewById(R.id.lv_collect);
        iv_nodata = (ImageView) view.findViewById(R.id.iv_nodata);
        rl_refresh = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);

        defineBAGRefreshView = new DefineBAGRefreshView(getActivity(), true, true);
        defineBAGRefreshView.setRefreshEnabled(true);
        rl_refresh.setRefreshViewHolder(defineBAGRefreshView);
        //增加间距和加载图片取消流布局
        lv_collect.addItemDecoration(new SpaceItemDecoration(WindowUtils.dip2px(getActivity(), 7), WindowUtils.dip2px(getActivity(), 7)));
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // columns to fill gaps, and disabling change animations avoids item flicker when the
        // adapter is notified.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        SimpleItemAnimator animator = (SimpleItemAnimator) lv_collect.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        lv_collect.setLayoutManager(layoutManager);
        rl_refresh.setDelegate(this);
        Constant.changeFreshColor = true;

        // The first page is requested with lastId "0", starting from empty lists and, for a
        // rebuilt view, a new adapter.
        page = 1;
        beans.clear();
        ids.clear();
        adapter = null;
        getData("0");
    }

    /**
     * Cancels the report timer first; it is started again only when the new response has items.
     * Index 1 maps to type "1", 2 to "2", and any other value, including -1 from a failed lookup,
     * to "3".
     */
    private void getData(String lastID) {
        countDownTimer.cancel();
        mCurIndex = reflexMIndex();
        Logger.e("1111", mCurIndex + "===");

        switch (mCurIndex) {
            case 1:
                defineBAGRefreshView.setPullDownRefreshText("下拉加载 热门");
                defineBAGRefreshView.setReleaseRefreshText("松开加载 热门");
                getGifListfinal("1", lastID);
                break;
            case 2:
                defineBAGRefreshView.setPullDownRefreshText("下拉加载 虫洞");
                defineBAGRefreshView.setReleaseRefreshText("松开加载 虫洞");
                getGifListfinal("2", lastID);
                break;
            default:
                defineBAGRefreshView.setPullDownRefreshText("下拉加载 最新");
                defineBAGRefreshView.setReleaseRefreshText("松开加载 最新");
                getGifListfinal("3", lastID);
                break;
        }
    }

    /**
     * Reads the private mIndex field declared on the support Fragment class by reflection; if the
     * field is missing or not accessible the exceptions are printed and -1 is returned.
     */
    private int reflexMIndex() {
        Class<Fragment> clazz = Fragment.class;
        int mIndex = -1;
        try {
            Field field_mIndex = clazz.getDeclaredField("mIndex");
            field_mIndex.setAccessible(true);
            mIndex = (Integer) field_mIndex.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Logger.e("ddk", "暴力反射得到的 mIndex:" + mIndex);
        return mIndex;
    }

    /**
     * 根据布局查询数据
     *
     * @param type 布局 1,热门 2,虫洞 3,最新
     */

    private void getGifListfinal(final String type, final String lastId) {

        // Reset per request so it counts only new items from this response.
        tempCountFlag = 0;

        GifListGetParams p = new GifListGetParams();
        String uid = CookieTask.getCookie("id", getActivity());
        // A missing user id cookie is sent as "0", both as the parameter and inside the signature.
        final String finalUid = TextUtils.isEmpty(uid) ? "0" : uid;
        p.setUserId(finalUid);
        p.setType(type);
        p.setLastId(lastId);
        p.setSource("2");
        // The signature is the MD5 of the four concatenated MD5 hex strings of user id, type,
        // lastId and source "2", in that order; the server-side check depends on this order.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(finalUid) + Md5Utils.MD5(type) + Md5Utils.MD5(lastId) + Md5Utils.MD5("2")));

        Api.getInstance(getActivity()).getGifList(p, new HttpStringResponseHandler<GifListResult>(getActivity(), GifListResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The response must contain a "title" key; if it does not, the JSONException
                    // goes to the catch below and shows the data error toast.
                    obj.getString("title");

                    if (obj.getString("status").equals("ok")) {
                        JSONArray dataArr = obj.getJSONArray("data");
                        if (dataArr != null && dataArr.length() > 0) {

                            lastPageLength = dataArr.length();
                            iv_nodata.setVisibility(View.GONE);
                            rl_refresh.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();

                            // Load-more appends every item without checking ids but records
                            // them. A pull refresh puts only ids not seen yet at the head, in
                            // server order, so a batch [A, B, C] ends up as [A, B, C, ...old
                            // items]. The first load appends unseen ids in server order.
                            for (int i = 0; i < dataArr.length(); i++) {
                                FeedBean bean = gson.fromJson(dataArr.getJSONObject(i).toString(), FeedBean.class);
                                if (isLoadingMore) {
                                    beans.addLast(bean);
                                    ids.add(bean.getId());
                                } else {
                                    if (!ids.contains(bean.getId())) {
                                        tempCountFlag++;
                                        ids.add(bean.getId());
                                        if (isFresh) {
                                            beans.add(tempCountFlag - 1, bean);
                                        } else {
                                            beans.addLast(bean);
                                        }
                                    }
                                }
                            }
                            rl_refresh.endRefreshing();
                            rl_refresh.endLoadingMore();
                            // The adapter is created once per view on the first page; later page-1
                            // responses (refreshes) and load-more pages only notify it, because it
                            // already holds beans.
                            if (page == 1) {
                                if (adapter == null) {
                                    adapter = new MyCollectAdapter(getActivity(), beans);
                                    lv_collect.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                    // A refresh that added nothing new changes the header text to
                                    // tell the user there is nothing new.
                                    if (isFresh && tempCountFlag == 0) {
                                        defineBAGRefreshView.getmHeaderStatusTv().setText("都被你看光了,休息,休息一下");
                                    }
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // Reinstalled after every non-empty response; the listener reads beans
                            // and type when clicked, so the latest list is always sent.
                            adapter.setOnItemClickLitener(new MyCollectAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Clicks are ignored while the host activity's left drawer is
                                    // open.
                                    if (getActivity() instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) getActivity();
                                        if (mainActivity.getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
                                            return;
                                        }
                                    }
                                    // Stops the browse report while the detail screen is shown;
                                    // the timer restarts only after the next non-empty load.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                                    intent.putExtra("postion", position);
                                    intent.putExtra("feedbeans", beans);
                                    intent.putExtra("flag", type);
                                    // The start position is also kept in the shared Constant,
                                    // alongside the intent extra.
                                    Constant.startPostion = position;
                                    startActivity(intent);
                                }
                            });

                            countDownTimer.start();
                        } else {
                            // An empty data array shows the empty-state image only when beans is
                            // also empty, so an empty refresh or last page keeps current items.
                            handleUI(beans);
                            rl_refresh.endRefreshing();
                            rl_refresh.endLoadingMore();
                        }
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                        rl_refresh.endRefreshing();
                        rl_refresh.endLoadingMore();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                    rl_refresh.endRefreshing();
                    rl_refresh.endLoadingMore();
                }
                // Both mode flags are cleared after any response that reaches this callback, and
                // by onFaile.
                isFresh = false;
                isLoadingMore = false;
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
                rl_refresh.endRefreshing();
                rl_refresh.endLoadingMore();
                isFresh = false;
                isLoadingMore = false;
            }
        });
    }

    /**
     * Shows the empty-state image only when nothing has been loaded, so an empty later page keeps
     * the loaded items visible.
     */
    private void handleUI(LinkedList<FeedBean> beans) {
        if (beans.size() == 0) {
            iv_nodata.setVisibility(View.VISIBLE);
            rl_refresh.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setOnClickListener() {
        // Records which posts the user has seen by taking the first visible item of each column
        // while scrolling down or on layout passes (dy 0).
        lv_collect.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (dy < 0) {
                    Logger.e("1111", "已经滑动过了。");
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager linearManager = (StaggeredGridLayoutManager) layoutManager;
                    firstVisibleItems = linearManager.findFirstVisibleItemPositions(firstVisibleItems);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        for (int i = 0; i < firstVisibleItems.length; i++) {
                            // a span without visible items reports -1
                            if (firstVisibleItems[i] < 0 || firstVisibleItems[i] >= beans.size()) {
                                continue;
                            }
                            if (!feedids.contains(beans.get(firstVisibleItems[i]).getId())) {
                                feedids.add(beans.get(firstVisibleItems[i]).getId());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from the timer's onFinish; with no collected ids it returns without a request and
     * does not restart the timer.
     */
    public void browser() {
        Logger.e("1111", feedids.toString() + "=====");

        if (feedids == null || feedids.size() == 0) {
            return;
        }
        BrowsesGetParams p = new BrowsesGetParams();
        String uid = CookieTask.getCookie("id", getActivity());
        final String finalUid = TextUtils.isEmpty(uid) ? "0" : uid;
        p.setUserId(finalUid);
        p.setList(StringUtils.listToString(feedids));
        p.setSource("2");
        // The browse signature covers only the user id and source, not the list of ids.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(finalUid) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).browses(p, new HttpStringResponseHandler<BrowsesResult>(getActivity(), BrowsesResult.class, false, false) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    Logger.e("1111", obj.toString());

                    // Only an "ok" answer clears the sent ids and restarts the timer; on any other
                    // status, parse error or failure the ids stay collected and no new report is
                    // scheduled.
                    if (obj.getString("status").equals("ok")) {
                        feedids.clear();
                        countDownTimer.start();
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }

    /**
     * The reload runs after a 2 s delay; page is reset to 1 and lastId "0" asks for the newest
     * items, which the response callback merges at the head because isFresh is true.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                isFresh = true;
                isLoadingMore = false;
                rl_refresh.beginRefreshing();
                getData("0");
            }
        }, 2000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Runs after a 2 s delay and returns true so the layout shows its loading-more state until
        // endLoadingMore is called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is incremented even when no request follows, so page stays above 1 and
                // later non-refresh responses only notify the adapter.
                page++;
                defineBAGRefreshView.setRefreshEnabled(true);
                isLoadingMore = true;

                // A last batch under 20 items is treated as the end of the feed: only a toast is
                // shown and no request is sent.
                if (lastPageLength < 20) {
                    ToastUtils.showShort(getActivity(), "没有更多数据了");
                    rl_refresh.endLoadingMore();
                } else {
                    if (beans.size() > 0) {
                        FeedBean bean = beans.get(beans.size() - 1);
                        String lastId;
                        // The cursor is the last item's hotId when it has one, otherwise its id;
                        // for example, a last item with empty hotId and id "57" requests after
                        // "57".
                        if (TextUtils.isEmpty(bean.getHotId())) {
                            lastId = bean.getId();
                        } else {
                            lastId = bean.getHotId();
                        }
                        getData(lastId);
                    }
                }
            }
        }, 2000);
        return true;
    }
}
