/*
 * Main screen: a three-page ViewPager of HotFragment instances driven by a bottom tab bar, plus a
 * left drawer opened from the me tab. Both tab clicks and swipe-driven page changes go through
 * reSet, which clears every tab to its normal icon and colour before one tab is highlighted, so
 * only one of the hot, random and new tabs looks pressed. The right drawer is kept locked closed.
 * The back key first closes an open left drawer; otherwise it takes two presses within two seconds
 * to quit the app.
 */
package com.mirevio.koudt.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.fragment.HotFragment;
import com.mirevio.koudt.utils.AppManager;
import com.mirevio.koudt.utils.ToastUtils;

public class MainActivity extends BaseActivity {
    private ViewPager viewpager;
    private LinearLayout ll_me;
    private LinearLayout ll_hot;
    private LinearLayout ll_random;
    private LinearLayout ll_new;
    private ImageView iv_me;
    private ImageView iv_hot;
    private ImageView iv_random;
    private ImageView iv_new;
    private TextView tv_me;
    private TextView tv_hot;
    private TextView tv_random;
    private TextView tv_new;
    private DrawerLayout drawerLayout;
    /**
     * Page titles. The array length fixes the page count at three, and positions 0, 1 and 2 map to
     * the hot, random and new tabs in the page listener and the click handlers.
     */
    private static final String[]  CONTENT = new String[]{"热门", "随机", "最新"};
    private PageAdapter adapter;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; because it starts
     * at 0, the first press always shows the prompt.
     */
    private long exitTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        ll_me=(LinearLayout)findViewById(R.id.ll_me);
        ll_hot=(LinearLayout)findViewById(R.id.ll_hot);
        ll_random=(LinearLayout)findViewById(R.id.ll_random);
        ll_new=(LinearLayout)findViewById(R.id.ll_new);
        iv_me=(ImageView)findViewById(R.id.iv_me);
        iv_hot=(ImageView)findViewById(R.id.iv_hot);
        iv_random=(ImageView)findViewById(R.id.iv_random);
        iv_new=(ImageView)findViewById(R.id.iv_new);
        tv_me=(TextView)findViewById(R.id.tv_me);
        tv_hot=(TextView)findViewById(R.id.tv_hot);
        tv_random=(TextView)findViewById(R.id.tv_random);
        tv_new=(TextView)findViewById(R.id.tv_new);
        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // Locks the right drawer closed so it cannot be swiped open; the drawer listener reapplies
        // this lock whenever a drawer closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        initEvents();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes pages: each case resets all tabs,
                // then highlights the one for the new position.
                switch (position){
                    case 0:
                        reSet();
                        iv_hot.setImageResource(R.drawable.icon_hot_press);
                        tv_hot.setTextColor(getResources().getColor(R.color.bottom_hot_press_color));
                        break;
                    case 1:
                        reSet();
                        iv_random.setImageResource(R.drawable.icon_random_press);
                        tv_random.setTextColor(getResources().getColor(R.color.bottom_randmo_press_color));
                        break;
                    case 2:
                        reSet();
                        iv_new.setImageResource(R.drawable.icon_new_press);
                        tv_new.setTextColor(getResources().getColor(R.color.bottom_new_press_color));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // PageAdapter creates the fragments through the support fragment manager; page 0, the hot
        // tab, is shown first.
        FragmentManager fm=getSupportFragmentManager();
        adapter=new PageAdapter(fm);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);

    }

    private void initEvents() {

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Reapplied on every close, whichever drawer it was.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    @Override
    protected void setOnClickListener() {
        ll_me.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The me tab changes neither the page nor the tab highlight; it only opens the
                // left drawer.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        ll_hot.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Highlights the tab at once, then moves the pager; if the page changes,
                // onPageSelected repeats the same reset and highlight.
                reSet();
                iv_hot.setImageResource(R.drawable.icon_hot_press);
                tv_hot.setTextColor(getResources().getColor(R.color.bottom_hot_press_color));
                viewpager.setCurrentItem(0);
            }
        });
        ll_random.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                reSet();
                iv_random.setImageResource(R.drawable.icon_random_press);
                tv_random.setTextColor(getResources().getColor(R.color.bottom_randmo_press_color));
                viewpager.setCurrentItem(1);
            }
        });
        ll_new.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                reSet();
                iv_new.setImageResource(R.drawable.icon_new_press);
                tv_new.setTextColor(getResources().getColor(R.color.bottom_new_press_color));
                viewpager.setCurrentItem(2);
            }
        });
    }
    /**
     * Restores all four tabs, including me, to their normal icons and the shared text colour;
     * callers apply the pressed look to one tab afterwards.
     */
    private void reSet(){
        iv_me.setImageResource(R.drawable.icon_me_normal);
        iv_hot.setImageResource(R.drawable.icon_hot_normal);
        iv_new.setImageResource(R.drawable.icon_new_normal);
        iv_random.setImageResource(R.drawable.icon_random_normal);

        tv_me.setTextColor(getResources().getColor(R.color.bottom_text_color));
        tv_hot.setTextColor(getResources().getColor(R.color.bottom_text_color));
        tv_random.setTextColor(getResources().getColor(R.color.bottom_text_color));
        tv_new.setTextColor(getResources().getColor(R.color.bottom_text_color));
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

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are not passed to super.onKeyDown; exit() alone decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * An open left drawer absorbs the back press. Otherwise, with presses at 10000 ms and then
     * 11500 ms, the gap of 1500 is within 2000, so everything is finished and the process exits. A
     * second press at 12500 ms instead gives a gap of 2500, which shows the prompt again and
     * restarts the window.
     */
    public void exit() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShort(MainActivity.this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Finishes every activity held by AppManager, then this one, before System.exit(0)
                // ends the process.
                AppManager.getAppManager().finishAllActivity();
                finish();
                System.exit(0);
            }
        }
    }
    /**
     * Gives callers holding this activity direct access to the drawer.
     */
    public DrawerLayout getDrawerLayout(){
        return  drawerLayout;
    }
    /**
     * FragmentPagerAdapter only asks getItem for a position that has no fragment already held by
     * the fragment manager, and each such call builds a new HotFragment for that position.
     */
    class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
		super(fm);
	}
		@Override
		public Fragment getItem(int position) {
            return HotFragment.newInstance(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
                      // Valid only for positions 0 to 2, the range that getCount reports.
                      return CONTENT[position];
              }

              @Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
