/*
 * Gives every RecyclerView item the same spacing: space below it and sideSpace split between its
 * left and right.
 */
package com.mirevio.koudt.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距：space 在条目下方，sideSpace 平分在左右
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int sideSpace;

    public SpaceItemDecoration(int space, int sideSpace) {
        this.space = space;
        this.sideSpace = sideSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: a sideSpace of 15 gives 7 on each side, so adjacent items sit 14 apart
        // and 1 pixel is lost; the last item also gets the bottom space.
        outRect.left = sideSpace / 2;
        outRect.right = sideSpace / 2;
        outRect.bottom = space;
    }
}
