/*
 * Shows a two-column staggered grid of feed items for the logged-in user, loaded page by page from
 * the home-list API, with pull-to-refresh and load-more. initView and onResume each start a first
 * load with cursor "0". getData picks the request type from the fragment's index, and the response
 * callback in getGifListfinal merges unseen items into beans, keyed by id in ids, before
 * setAdapter and handleUI update the views. The isFresh and isLoadingMore flags, set by the
 * delayed refresh and load-more tasks, decide whether new items go to the head or the tail, and
 * are cleared once a response is handled. With no stored user id, MCheckStepOneActivity is opened
 * instead of loading.
 */
package com.mirevio.koudt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.activity.HomeDetailActivity;
import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.adapter.HomeAdapter;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.HomeListResult;
import com.mirevio.koudt.provider.req.HomeGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.SpaceItemDecoration;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.utils.WindowUtils;
import com.mirevio.koudt.view.DefineBAGRefreshView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate  {

    private RecyclerView lv_collect;
    private ImageView iv_nodata;
    private BGARefreshLayout rl_refresh;
    private static final String FRAGMENT_INDEX = "fragment_index";
    private String uid;
    /**
     * Set from reflexMIndex on each getData call and logged with each response; -1 means the
     * reflective read failed.
     */
    private int mCurIndex = -1;
    /**
     * 1 marks a first load or refresh. Each load-more raises it even when no request is sent, and
     * setAdapter only creates the adapter or sets the no-new-items header text while it is 1.
     */
    private int page = 1;
    private HomeAdapter adapter;
    private boolean isFresh = false;// 是否是下拉刷新
    private boolean isLoadingMore = false;// 是否是上拉加载
    private int tempCountFlag = 0;
    /**
     * beans is the list the adapter shows and the detail screen receives, and ids holds the ids of
     * those items so a repeated id from any page is dropped. Both are cleared together before each
     * fresh first load.
     */
    private LinkedList<FeedBean> beans = new LinkedList<>();
    private ArrayList<String> ids = new ArrayList<>();   //控制重复
    /**
     * Item count of the most recent successful response, counting ids that were dropped as
     * duplicates; load-more stops sending requests while it is below 20.
     */
    private int lastPageLength = 0;
    private DefineBAGRefreshView defineBAGRefreshView;
    /**
     * Runs the 2-second delayed refresh and load-more tasks; onDestroy removes any that are still
     * pending.
     */
    private Handler handler = new Handler();

    /**
     * Resets the shared Constant.startPostion to 0 and stores index in the arguments under
     * FRAGMENT_INDEX.
     */
    public static ShareFragment newInstance(int index) {
        Constant.startPostion = 0;
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_INDEX, index);
        ShareFragment sf = new ShareFragment();
        sf.setArguments(bundle);
        return sf;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    protected void initView(View view) {
        lv_collect = (RecyclerView) view.findViewById(R.id.lv_collect);
        iv_nodata = (ImageView) view.findViewById(R.id.iv_nodata);
        rl_refresh = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        defineBAGRefreshView = new DefineBAGRefreshView(getActivity(), true, true);
        defineBAGRefreshView.setRefreshEnabled(true);
        rl_refresh.setRefreshViewHolder(defineBAGRefreshView);
        // Adds 7 dp of spacing, converted to pixels, in both directions between grid items.
        lv_collect.addItemDecoration(new SpaceItemDecoration(WindowUtils.dip2px(getActivity(), 7), WindowUtils.dip2px(getActivity(), 7)));
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 设置Item间隙
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        lv_collect.setLayoutManager(layoutManager);
        rl_refresh.setDelegate(this);

        // The cookie id is the user id sent with every request; onResume compares it with the
        // stored cookie to detect a change of user.
        uid = CookieTask.getCookie("id", getActivity());
        beans.clear();
        ids.clear();
        page = 1;
        // Without a user id nothing is requested here. Once an id is stored, onResume sees it
        // differ from the empty uid and starts the load.
        if (TextUtils.isEmpty(uid)) {
            startActivity(new Intent(getActivity(), MCheckStepOneActivity.class));
        } else {
            getData("0");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShareFragment");
        // After a logout and a login as another user, list the logged-in user's feeds.
        String id = CookieTask.getCookie("id", getActivity());
        if (!TextUtils.isEmpty(id) && !id.equals(uid)) {
            uid = id;
            beans.clear();
            ids.clear();
            // adapter stays null until the first non-empty response, so the notify is skipped
            // before then.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            page = 1;
            getData("0");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //把正在进行的上拉加载或者下来刷新关掉
        rl_refresh.endLoadingMore();
        rl_refresh.endRefreshing();
        // Drops pending delayed refresh and load-more runnables so they cannot start requests or
        // touch views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps index 0, 1 and 2 to request type "1", "2" and "3". Any other index, including -1 from a
     * failed reflective read, sends no request.
     */
    private void getData(String lastID) {
        //通过反射得到当前Fragment的mIndex,据此决定请求的类型
        mCurIndex = reflexMIndex();
        switch (mCurIndex) {
            case 0:
                getGifListfinal("1", lastID);
                break;
            case 1:
                getGifListfinal("2", lastID);
                break;
            case 2:
                getGifListfinal("3", lastID);
                break;
        }
    }

    /**
     * Reads the private mIndex field declared on the support Fragment class from this instance by
     * reflection. If the field is missing or cannot be read, the stack trace is printed and -1 is
     * returned.
     */
    private int reflexMIndex() {
        Class<Fragment> clazz = Fragment.class;
        int mIndex = -1;
        try {
            Field field_mIndex = clazz.getDeclaredField("mIndex");
            field_mIndex.setAccessible(true);
            mIndex = (int) field_mIndex.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Logger.e("ddk", "暴力反射得到的 mIndex:" + mIndex);
        return mIndex;
    }

    @Override
    protected void setOnClickListener() {

    }


    /**
     * tempCountFlag restarts for each request and counts unseen items added on a first load or
     * refresh.
     */
    private void getGifListfinal(final  String type, final String lastId) {
        tempCountFlag = 0;
        HomeGetParams p = new HomeGetParams();
        p.setUserId(uid);
        p.setType(type);
        p.setLastId(lastId);
        p.setSource("2");
        // vcode is the MD5 of the concatenated MD5 digests of uid, lastId, type and the source
        // value "2", in that order.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(lastId)
                + Md5Utils.MD5(type) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).getHomeList(p, new HttpStringResponseHandler<HomeListResult>(getActivity(),HomeListResult.class,false,true){

            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    // The raw response string is parsed here with JSONObject. A status other than
                    // "ok" shows the server's msg as a toast and changes no data.
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    Logger.e("1111", mCurIndex + "====" + obj.toString());
                    if (status.equals("ok")) {
                        JSONArray dataArr = obj.getJSONArray("data");
                        // This is set before the empty check, so an empty page also makes the next
                        // load-more stop.
                        lastPageLength = dataArr.length();
                        if (dataArr != null && dataArr.length() > 0) {
                            iv_nodata.setVisibility(View.GONE);
                            rl_refresh.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            for (int i = 0; i < dataArr.length(); i++) {
                                FeedBean bean = gson.fromJson(dataArr.getJSONObject(i).toString(), FeedBean.class);
                                // Load-more appends unseen items in page order and keeps no count.
                                if (isLoadingMore) {
                                    if (!ids.contains(bean.getId())) {
                                        beans.addLast(bean);
                                        ids.add(bean.getId());
                                    }
                                } else {
                                    if (!ids.contains(bean.getId())) {
                                        // Only unseen ids are counted. Example: with list [C, D]
                                        // and refresh page [A, B, C], the count ends at 2 and the
                                        // list becomes [A, B, C, D].
                                        tempCountFlag += 1;
                                        ids.add(bean.getId());
                                        // A refresh page [A, B] ends up as A, B ahead of the
                                        // existing list.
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
                            // The click listener is set again on each non-empty response and
                            // captures this request's type, so details open with the type of the
                            // latest load.
                            setAdapter(beans);
                            adapter.setOnItemClickLitener(new HomeAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                                    intent.putExtra("postion", position);
                                    // The whole current list goes to the detail screen along with
                                    // the clicked position, which is also stored in
                                    // Constant.startPostion.
                                    intent.putExtra("feedbeans", beans);
                                    intent.putExtra("flag", type);
                                    intent.putExtra("uid", uid);
                                    Constant.startPostion = position;
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // An empty page leaves the list as it was and only toggles the empty
                            // image according to whether beans already has items.
                            handleUI(beans);
                        }
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                    // Reached for any parsed status, and onFaile clears them too. The catch block
                    // leaves both flags unchanged.
                    isFresh = false;
                    isLoadingMore = false;
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                    // A parse error keeps the current items, shows a generic toast and ends both
                    // indicators.
                    handleUI(beans);
                    rl_refresh.endRefreshing();
                    rl_refresh.endLoadingMore();
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
                handleUI(beans);
                rl_refresh.endRefreshing();
                rl_refresh.endLoadingMore();
                isFresh = false;
                isLoadingMore = false;
            }
        });
    }


    /**
     * Shows the empty image and hides the refresh layout when the list has no items, and does the
     * reverse otherwise; null counts as empty.
     */
    private void handleUI(LinkedList<FeedBean> beans) {
        if (beans == null || (beans != null && beans.size() == 0)) {
            iv_nodata.setVisibility(View.VISIBLE);
            rl_refresh.setVisibility(View.GONE);
        } else {
            iv_nodata.setVisibility(View.GONE);
            rl_refresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On page 1, the first call builds the adapter and attaches it to the grid. Later calls notify
     * it, and a refresh that added no unseen items also sets the header status text. Past page 1
     * it only notifies, relying on an adapter created earlier.
     */
    private void setAdapter(LinkedList<FeedBean> beans) {
        if (page == 1) {
            if (adapter == null) {
                adapter = new HomeAdapter(getActivity(), beans);
                lv_collect.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                if (isFresh) {
                    if (tempCountFlag == 0) {
                        defineBAGRefreshView.getmHeaderStatusTv().setText("都被你看光了,休息,休息一下");
                    }
                }
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        //下拉刷新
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
        //上拉加载更多
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page += 1;
                isLoadingMore = true;
                defineBAGRefreshView.setRefreshEnabled(true);
                // A page shorter than 20 is taken as the end and no request is sent. Otherwise
                // the id of the last item in the list is the cursor for the next page.
                if (lastPageLength < 20) {
                    ToastUtils.showShort(getActivity(), "没有更多数据了");
                } else {
                    String lastId = beans.get(beans.size() - 1).getId();
                    getData(lastId);
                }
                rl_refresh.endLoadingMore();
            }
        }, 2000);
        // Returning true tells the layout that load-more is being handled here.
        return true;
    }

}
