/*
 * Shows a user's shared items one per page in a ViewPager and fetches more items for that user as
 * the end approaches. initView reads the item list, the user id and the type from the intent, then
 * builds an adapter offset by the shared Constant.startPostion. The page listener calls
 * getShareData only when at least 20 items are loaded; its handler appends the parsed items and
 * refreshes the adapter. isLoading prevents overlapping requests, and destroy resets the shared
 * offset.
 */
package com.mirevio.koudt.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.fragment.ShareDetailFragment;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.HomeListResult;
import com.mirevio.koudt.provider.req.HomeGetParams;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeDetailActivity extends BaseActivity{
    private ArrayList<FeedBean> beans;
    private FragmentPagerAdapter adapter;
    /**
     * Id of the user whose items are listed. It comes from the intent, not from the stored cookie,
     * and is sent as the request's user id.
     */
    private String uid;
    /**
     * List type from the intent, sent as the type parameter of each request.
     */
    private String flag;
    private int init_postion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feeddetail;
    }

    @Override
    protected void initView() {
        // The pager opens at page 0, which the adapter maps to Constant.startPostion (the tapped
        // item, set by the caller); the "postion" extra set before the adapter changes nothing.
        init_postion = getIntent().getIntExtra("postion", 0);
        beans = new ArrayList<FeedBean>((List<FeedBean>) this.getIntent().getSerializableExtra("feedbeans"));
        flag = getIntent().getStringExtra("flag");
        uid = getIntent().getStringExtra("uid");
        adapter = new MyAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setCurrentItem(init_postion);
        // Setting the adapter creates the first page, which the adapter maps to item
        // Constant.startPostion.
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // A list shorter than 20 items never triggers paging; for example, with 12 items
                // the screen only shows what was passed in.
                if(beans.size() >= 20){
                    // Uses the same five-from-end trigger as the feed screen. For example, 20
                    // items with offset 0 fires on page 15. It waits while a load is under way.
                    if (!isLoading && (Constant.startPostion + position) == beans.size() - 5) {
                        // Unlike the feed screen, the cursor is always the last item's plain id.
                        getShareData(uid, flag, beans.get(beans.size() - 1).getId());
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private int lastPostion = 0;
    private boolean isLoading = false;
    /**
     * isLoading stays true from this call until the success or failure callback clears it.
     */
    private void getShareData(String uid, String type, String lastId){
        isLoading = true;
        HomeGetParams params = new HomeGetParams();
        params.setUserId(uid);
        params.setType(type);
        params.setLastId(lastId);
        params.setSource("2");
        // Hashes each field, then hashes the concatenation in the order uid, lastId, type, source;
        // the feed screen puts type before lastId.
        params.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(lastId) + Md5Utils.MD5(type) + Md5Utils.MD5("2")));
        Api.getInstance(this).getHomeList(params, new HttpStringResponseHandler<HomeListResult>(this, HomeListResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                isLoading = false;
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("ok")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            lastPostion = jsonArray.length();
                            Gson gson = new Gson();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FeedBean bean = gson.fromJson(jsonArray.getJSONObject(i).toString(), FeedBean.class);
                                // Appends the new items in server order after the existing ones,
                                // so current page indices stay valid.
                                beans.add(bean);

                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(HomeDetailActivity.this, "没有更多数据了");
                        }
                    } else {
                        String msg = object.getString("msg");
                        ToastUtils.showShort(HomeDetailActivity.this, msg);
                    }
                } catch (Exception e) {
                    // Catches malformed JSON, a missing status or msg field, and Gson mapping
                    // errors, and shows "数据错误" in each case.
                    ToastUtils.showShort(HomeDetailActivity.this, "数据错误");
                }
            }

            @Override
            public void onFaile(String msg) {
                super.onFaile(msg);
                // Clearing the flag on failure allows a retry the next time the trigger page is
                // selected.
                isLoading = false;
            }
        });
    }

    @Override
    protected void setOnClickListener() {

    }

    @Override
    protected void pause() {
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void destroy() {
        // Resets the offset shared with other screens so that the next opening starts from page 0
        // unless the caller sets it again.
        Constant.startPostion = 0;
    }

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            int currentPositon =  position + Constant.startPostion;
            // Worked example: with offset 7, page 0 shows item 7 and page 3 shows item 10. The
            // whole list goes to each fragment along with the absolute index.
            return ShareDetailFragment.newInstance(currentPositon, beans);
        }


        @Override
        public int getCount() {
            // Page count is the number of items after the offset, so 25 items with offset 7 give
            // 18 pages. A single-item list always gives one page.
            return  beans.size() == 1 ? beans.size() : beans.size() - Constant.startPostion;
        }
    }
}
