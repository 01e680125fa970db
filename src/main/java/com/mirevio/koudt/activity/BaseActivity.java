/*
 * Template base for the app's activities: onCreate sets the layout from getLayoutId, then calls
 * initView and setOnClickListener in that order, so listeners can use views found in initView. The
 * resume, pause and destroy hooks each run after the matching super call.
 */
package com.mirevio.koudt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        setOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void setOnClickListener();

    protected abstract void resume();

    protected abstract void pause();

    public abstract void destroy();
}
