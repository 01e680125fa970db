/*
 * Rebuilds the menu from stored cookies every time the fragment resumes. With no "id" cookie it
 * shows the logo and a login prompt and hides the lists. Otherwise it loads the head image and
 * name and, the first time, attaches a three-page ViewPager of ShareFragment instances. Tabs and
 * pager stay in step both ways: tapping a tab changes the page, and a page change recolors the
 * tabs. The autoplay choice is kept in ACache under is_autoplay.
 */
package com.mirevio.koudt.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.koudt.R;
import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.activity.SettingActivity;
import com.mirevio.koudt.activity.WebViewActivity;
import com.mirevio.koudt.cache.ACache;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.FileUtils;
import com.mirevio.koudt.utils.ShowImageViewUtils;
import com.mirevio.koudt.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * 侧滑菜单：用户头像昵称、收藏/喜欢/分享列表、GIF自动播放、清除缓存、关于
 */
public class HomeFragment extends BaseFragment {
    private LinearLayout ll_head, ll_list;
    private CircleImageView iv_head;
    private TextView tv_name, tv_cache;
    /**
     * Tab labels in page order. The array length also sets the pager's page count, so adding a tab
     * needs a matching view in the layout.
     */
    private TextView[] tabs;
    private ViewPager vp_home;
    private ImageView iv_autoplay;
    private RelativeLayout rl_autoplay, rl_cache, rl_about;
    /**
     * Opened over the app cache directory; here it holds only the is_autoplay flag.
     */
    private ACache cache;

    /**
     * Strips a leading byte order mark (U+FEFF) so the rest can be parsed as JSON. null and
     * strings without the mark come back unchanged.
     */
    public static String JSONTokener(String in) {
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        ll_head = (LinearLayout) view.findViewById(R.id.ll_head);
        ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_cache = (TextView) view.findViewById(R.id.tv_cache);
        tabs = new TextView[]{(TextView) view.findViewById(R.id.tv_tab_collect),
                (TextView) view.findViewById(R.id.tv_tab_like), (TextView) view.findViewById(R.id.tv_tab_share)};
        vp_home = (ViewPager) view.findViewById(R.id.vp_home);
        iv_autoplay = (ImageView) view.findViewById(R.id.iv_autoplay);
        rl_autoplay = (RelativeLayout) view.findViewById(R.id.rl_autoplay);
        rl_cache = (RelativeLayout) view.findViewById(R.id.rl_cache);
        rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
        cache = ACache.get(getActivity());
        // 三个列表一直保留，ShareFragment 的 mIndex 依次为 0,1,2
        vp_home.setOffscreenPageLimit(2);
        vp_home.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    protected void setOnClickListener() {
        ll_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing id cookie means no user is logged in, so the head row opens
                // MCheckStepOneActivity instead of SettingActivity.
                if (TextUtils.isEmpty(CookieTask.getCookie("id", getActivity()))) {
                    startActivity(new Intent(getActivity(), MCheckStepOneActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // Copies i into a final local so that each anonymous listener captures its own tab
            // index.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp_home.setCurrentItem(index);
                }
            });
        }
        rl_autoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by writing the opposite value. A missing value counts as off, so the
                // first tap on a fresh install stores "yes".
                cache.put("is_autoplay", isAutoplay() ? "no" : "yes");
                showAutoplay();
            }
        });
        rl_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listFiles returns null when the directory is missing or unreadable, hence the
                // null check. Only .gif files are removed; other files stay.
                File[] files = new File(Constant.logPath).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".gif")) {
                            file.delete();
                        }
                    }
                }
                // Recomputes the size after the deletion so the label shows what remains.
                tv_cache.setText(FileUtils.formatSize(FileUtils.calCache()));
                ToastUtils.showShort(getActivity(), "缓存已清除");
            }
        });
        rl_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("flag", "about");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cookies are read here rather than in initView, so returning from login or settings
        // refreshes the header.
        String uid = CookieTask.getCookie("id", getActivity());
        if (TextUtils.isEmpty(uid)) {
            iv_head.setImageResource(R.drawable.logo);
            tv_name.setText("点击登录");
            ll_list.setVisibility(View.GONE);
        } else {
            String head = CookieTask.getCookie("head", getActivity());
            iv_head.setTag(head);
            ShowImageViewUtils.showImage(iv_head, head);
            tv_name.setText(CookieTask.getCookie("name", getActivity()));
            ll_list.setVisibility(View.VISIBLE);
            // The adapter is created only once, on the first resume with a logged-in user; later
            // resumes keep the existing pages.
            if (vp_home.getAdapter() == null) {
                vp_home.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return ShareFragment.newInstance(position);
                    }

                    @Override
                    public int getCount() {
                        return tabs.length;
                    }
                });
                // setAdapter does not fire onPageSelected for page 0, so the first tab is colored
                // by hand.
                selectTab(0);
            }
        }
        // These two steps run on every resume, whether or not a user is logged in.
        showAutoplay();
        tv_cache.setText(FileUtils.formatSize(FileUtils.calCache()));
    }

    /**
     * Autoplay is on only when the stored value is non-empty and not "no". A null result from a
     * missing cache file means off.
     */
    private boolean isAutoplay() {
        String is_autoplay = cache.getAsString("is_autoplay");
        return !TextUtils.isEmpty(is_autoplay) && !is_autoplay.equals("no");
    }

    private void showAutoplay() {
        iv_autoplay.setImageResource(isAutoplay() ? R.drawable.icon_checked : R.drawable.icon_uncheck);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab gets the pressed color, and a position outside 0 to 2 leaves every
            // tab in the normal color.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.home_tab_press : R.color.home_text_color));
        }
    }
}
