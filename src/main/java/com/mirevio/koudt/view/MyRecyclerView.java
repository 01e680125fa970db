/*
 * Makes a RecyclerView that never scrolls by itself and is as tall as all of its rows.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 不自己滚动的 RecyclerView：高度按全部内容测量，交给外层 ScrollView 滚动
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With nested scrolling off, drags and flings go to the outer scroll view.
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Ignores the parent's height spec. AT_MOST with a huge bound lets the layout manager lay
        // out every child and size the list to their sum. The bound is shifted right by two so
        // that it fits in the size bits of a MeasureSpec.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
