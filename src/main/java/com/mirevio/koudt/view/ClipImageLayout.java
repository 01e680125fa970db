/*
 * Layout holding an ImageView drawn through a Matrix and a centred square crop frame painted over
 * it. A bitmap arrives from a file path or through ImageLoader and is first scaled to just cover
 * the frame; pinch gestures scale mMatrix, and dragging the centre of the touching fingers
 * translates it. After every change fixMatrix keeps the image covering the whole frame. clip()
 * inverts mMatrix to map the frame back into bitmap pixels and cuts that square out; it returns
 * null before any bitmap is set.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirevio.koudt.utils.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 可缩放、拖动的图片和居中的正方形裁剪框，clip() 取出框内的图片区域
 */
public class ClipImageLayout extends RelativeLayout {
    private ImageView mImageView;
    /**
     * Source bitmap in its own pixels; null until loaded or when decoding fails, which disables
     * touch handling and makes clip return null.
     */
    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view pixels; every gesture edits it in place and then pushes it to the
     * ImageView.
     */
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector mScaleDetector;
    /**
     * Horizontal gap between the view edge and the frame; the frame side is the width minus twice
     * this value.
     */
    private int mPadding;
    /**
     * Last centre of all touching pointers, used to turn each move event into a drag distance.
     */
    private float mLastX, mLastY;
    /**
     * Pointer count at the previous event; a change means the finger centre jumped, so the anchor
     * is reset instead of dragging.
     */
    private int mLastPointerCount;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadding = WindowUtils.dip2px(context, 20);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point, then fixMatrix pushes the image back over
                // the frame if it shrank too far or slid off it.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fixMatrix();
                return true;
            }
        });
    }

    public void setPhotoPath(String path) {
        // decodeFile returns null for an unreadable file, which leaves the layout without a
        // bitmap.
        setBitmap(BitmapFactory.decodeFile(path));
    }

    public void setPhotoPathFromNet(String url) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a completed load reaches setBitmap; a failed or cancelled load leaves the
                // current bitmap as it was.
                setBitmap(loadedImage);
            }
        });
    }

    /**
     * 按当前矩阵把裁剪框映射回原图，截取对应的正方形区域
     */
    public Bitmap clip() {
        if (mBitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF r = frame();
        // Example: view 1080x1920, padding 60, bitmap 2000x1000 at scale 0.96 shifted by -420 and
        // 480 maps the frame 60..1020 by 480..1440 back to the bitmap rectangle 500..1500 by
        // 0..1000.
        inverse.mapRect(r);
        // Rounding and clamping to 0 keep the start inside the bitmap when the mapped frame begins
        // a fraction outside it.
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        // The side is the mapped width clipped to what is left of the bitmap right and below the
        // start; in the example, min(1000, min(1500, 1000)) gives 1000.
        int size = Math.min(Math.round(r.width()), Math.min(mBitmap.getWidth() - left, mBitmap.getHeight() - top));
        return Bitmap.createBitmap(mBitmap, left, top, size, size);
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        // The frame depends on the view size, so before the first layout the reset waits for
        // onSizeChanged.
        if (bitmap != null && getWidth() > 0) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the fit whenever the size changes, which also covers a bitmap set before
        // layout.
        if (mBitmap != null) {
            resetMatrix();
        }
    }

    private RectF frame() {
        // Example: width 1080 and padding 60 give a side of 960; with height 1920 the top is (1920
        // - 960) / 2 = 480.
        int size = getWidth() - 2 * mPadding;
        float top = (getHeight() - size) / 2f;
        return new RectF(mPadding, top, mPadding + size, top + size);
    }

    /** 图片铺满裁剪框并居中 **/
    private void resetMatrix() {
        RectF f = frame();
        // The larger of the two ratios makes both sides cover the frame: 2000x1000 into 960 gives
        // max(0.48, 0.96) = 0.96, so the image becomes 1920x960.
        float scale = Math.max(f.width() / mBitmap.getWidth(), f.height() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Centres the scaled image in the view: x offset (1080 - 1920) / 2 = -420 and y offset
        // (1920 - 960) / 2 = 480.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        mImageView.setImageMatrix(mMatrix);
    }

    /** 缩放、拖动后图片仍要盖住裁剪框 **/
    private void fixMatrix() {
        RectF f = frame();
        RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(r);
        // When a pinch made the image smaller than the frame in either direction, it is scaled
        // back up about the frame centre until it covers it again, then its bounds are recomputed.
        if (r.width() < f.width() || r.height() < f.height()) {
            // Example: an image 800 wide against a 960 frame gets s = 1.2 when width is the short
            // side.
            float s = Math.max(f.width() / r.width(), f.height() / r.height());
            mMatrix.postScale(s, s, f.centerX(), f.centerY());
            r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(r);
        }
        // An image edge inside the frame is pulled back to it: left edge at 100 against a frame
        // left at 60 gives dx = -40; with the frame already covered, the shift is 0.
        float dx = r.left > f.left ? f.left - r.left : (r.right < f.right ? f.right - r.right : 0);
        float dy = r.top > f.top ? f.top - r.top : (r.bottom < f.bottom ? f.bottom - r.bottom : 0);
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a bitmap lets the touch go to views underneath.
        if (mBitmap == null) {
            return false;
        }
        // The scale detector sees every event first; the drag code below still runs on the same
        // event.
        mScaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        // Averaging all pointers gives one centre point, so two-finger moves drag by the midpoint.
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // When a finger is added or lifted the centre jumps; resetting the anchor here stops that
        // jump from being applied as a drag.
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                fixMatrix();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Setting 0 forces the next gesture's first event to reset the anchor instead of
                // dragging from the old position.
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the dim overlay and outline on top of the image.
        super.dispatchDraw(canvas);
        RectF f = frame();
        mPaint.setStyle(Paint.Style.FILL);
        // Semi-transparent black, painted as four rectangles above, below, left and right of the
        // frame so the frame itself stays clear.
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, getWidth(), f.top, mPaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, mPaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);
        // A 2-pixel white stroke outlines the frame.
        canvas.drawRect(f, mPaint);
    }
}
