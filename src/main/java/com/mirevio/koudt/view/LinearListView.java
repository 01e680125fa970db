/*
 * Always stacks its children vertically, because the orientation is set after the XML attributes
 * are applied and so overrides any android:orientation given there.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 竖直排列的评论回复列表容器（CommentsAdapter 只从布局里取出它）
 */
public class LinearListView extends LinearLayout {

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
