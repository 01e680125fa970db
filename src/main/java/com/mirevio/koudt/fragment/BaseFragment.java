/*
 * Template base for fragments: onCreateView inflates getLayoutId without attaching it to the
 * container, passes the root to initView for view lookups, then calls setOnClickListener. This
 * order lets listeners use views found in initView.
 */
package com.mirevio.koudt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        setOnClickListener();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void setOnClickListener();
}
