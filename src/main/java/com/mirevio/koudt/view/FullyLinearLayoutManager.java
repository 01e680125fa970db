package com.mirevio.koudt.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 测量全部子项，放在 ScrollView 里的 RecyclerView 能完整显示
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    private Rect mInsets = new Rect();

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, mInsets);
            view.measure(getChildMeasureSpec(widthSize, widthMode, getPaddingLeft() + getPaddingRight()
                            + p.leftMargin + p.rightMargin + mInsets.left + mInsets.right, p.width, false),
                    getChildMeasureSpec(0, View.MeasureSpec.UNSPECIFIED, p.topMargin + p.bottomMargin
                            + mInsets.top + mInsets.bottom, p.height, true));
            height += view.getMeasuredHeight() + p.topMargin + p.bottomMargin + mInsets.top + mInsets.bottom;
            recycler.recycleView(view);
        }
        setMeasuredDimension(widthSize, height);
    }
}
