/*
 * Shows feed items one per page in a ViewPager and fetches more items from the server as the user
 * nears the end. initView copies the item list from the intent and builds an adapter. The adapter
 * maps page 0 to the shared offset Constant.startPostion. The page listener calls getGifListfinal,
 * whose response handler parses the JSON, appends items to the same list and refreshes the
 * adapter. isLoading blocks a second request while one is in flight. destroy resets the shared
 * offset, and activity results are forwarded to UMShareAPI.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.mirevio.koudt.R;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.fragment.FeedDetailFragment;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.GifListResult;
import com.mirevio.koudt.provider.req.GifListGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.PermissionUtils;
import com.mirevio.koudt.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDetailActivity extends BaseActivity {
    /**
     * One list is shared by the adapter and every fragment created through newInstance, and it
     * grows as batches arrive.
     */
    private ArrayList<FeedBean> beans;
    private FragmentPagerAdapter adapter;
    private SsoHandler mSsoHandler;
    /**
     * Feed type read from the intent and sent to the server as the type of every follow-up
     * request.
     */
    private String flag;
    /**
     * Set when a request starts and cleared only in the success or failure callback.
     */
    private boolean isLoading = false;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested once at startup in initView with request code 1 and a null final argument.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.CALL_PHONE",
            "android.permission.READ_LOGS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.SET_DEBUG_APP",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.GET_ACCOUNTS",
            "android.permission.WRITE_APN_SETTINGS",
            "android.permission.ACCESS_COARSE_LOCATION",
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feeddetail;
    }

    @Override
    protected void initView() {
        PermissionUtils.requestPermissions(this, REQUEST_EXTERNAL_STORAGE, PERMISSIONS_STORAGE, null);
        // Copies the passed list so that later appends go to this activity's own ArrayList. If the
        // extra is absent, the copy constructor throws NullPointerException.
        beans = new ArrayList<FeedBean>((List<FeedBean>) this.getIntent().getSerializableExtra("feedbeans"));
        flag = getIntent().getStringExtra("flag");
        adapter = new MyAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Loads the next batch when the selected item is five from the end. Only an exact
                // match triggers, so it fires again only when the user comes back to that page,
                // and not while a load is under way. For example, with 20 items and offset 3 it
                // fires on page 12 (3 + 12 = 15 = 20 - 5).
                if (!isLoading && Constant.startPostion + position == beans.size() - 5) {
                    // The paging cursor comes from the last loaded item: its hot id when one is
                    // present, otherwise its plain id.
                    FeedBean last_bean = beans.get(beans.size() - 1);
                    String lastId = null;
                    if (TextUtils.isEmpty(last_bean.getHotId()) ){
                        lastId = last_bean.getId();
                    } else {
                        lastId = last_bean.getHotId();
                    }
                    getGifListfinal(flag, lastId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private void getGifListfinal(String type, String lastId) {
        isLoading = true;
        GifListGetParams params = new GifListGetParams();
        // The user id is read from the stored cookie, and "0" is sent when no id is stored.
        String id = CookieTask.getCookie("id", FeedDetailActivity.this);
        if (TextUtils.isEmpty(id)) {
            id = "0";
        }
        params.setUserId(id);
        params.setType(type);
        params.setLastId(lastId);
        params.setSource("2");
        // Each field is hashed on its own, then the concatenated hashes are hashed again. The
        // order is id, type, lastId, source, and the home screen uses a different order.
        params.setVcode(Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5(type) + Md5Utils.MD5(lastId) + Md5Utils.MD5("2")));
        Api.getInstance(this).getGifList(params, new HttpStringResponseHandler<GifListResult>(this, GifListResult.class, false, true) {

            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                isLoading = false;
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    // Any status other than "ok" shows the server's msg. Parse errors show
                    // "数据错误".
                    if (status.equals("ok")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FeedBean bean = gson.fromJson(jsonArray.getJSONObject(i).toString(), FeedBean.class);
                                // New items are appended after the existing ones, so the pages
                                // already shown keep their positions.
                                beans.add(bean);

                            }
                            // After the refresh, getCount reflects the larger list and the new
                            // pages become swipeable.
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(FeedDetailActivity.this, "没有更多数据了");
                        }
                    } else {
                        String msg = object.getString("msg");
                        ToastUtils.showShort(FeedDetailActivity.this, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(FeedDetailActivity.this, "数据错误");
                }
            }

            @Override
            public void onFaile(String msg) {
                super.onFaile(msg);
                // Clearing the flag on failure lets a later return to the trigger page retry the
                // request.
                isLoading = false;
            }



        });
    }


    /**
     * Each page index is shifted by the shared offset, so page 0 shows the item the screen was
     * opened on.
     */
    class MyAdapter extends FragmentPagerAdapter {


        public MyAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            int currentPositon = position + Constant.startPostion;
            return FeedDetailFragment.newInstance(currentPositon, beans);
        }

        @Override
        public int getCount() {
            // Worked example: 30 items with offset 10 give 20 pages, and page 0 shows item 10. A
            // single-item list always yields one page, whatever the offset.
            return beans.size() == 1 ? beans.size() : beans.size() - Constant.startPostion;
        }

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
        // Resets the shared offset so that the next detail screen starts unshifted unless its
        // caller sets the offset again.
        Constant.startPostion = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the Umeng share SDK so that share or login flows started from
        // this screen can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
