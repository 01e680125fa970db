/*
 * Clips the image's drawing to a rounded rectangle that covers the whole view. The corner radius
 * is a fixed 5dp, converted to pixels once in the constructor, so a later density change is not
 * picked up.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirevio.koudt.utils.WindowUtils;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {
    private Path mPath = new Path();
    private float mRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = WindowUtils.dip2px(context, 5);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt only when the size changes. Resetting it first keeps the old
        // rectangle from staying in the path beside the new one.
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the clip to this view's own drawing, so the canvas is left
        // unclipped for whatever is drawn after it.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
