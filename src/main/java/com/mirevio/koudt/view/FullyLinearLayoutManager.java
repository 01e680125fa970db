/*
 * Adds no behaviour of its own: a LinearLayoutManager built from a Context alone, so it lays out
 * vertically with the default settings.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 测量全部子项，放在 ScrollView 里的 RecyclerView 能完整显示：LinearLayoutManager 的自动测量在
 * MyRecyclerView 给出的 AT_MOST 高度下布局全部子项，高度随子项（含后来加载的图片）变化
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
