/*
 * Composite title bar that inflates a fixed layout into itself and fills its left, right and
 * center images and its center and right texts from XML attributes read in the constructor. Clicks
 * on the left and right images are forwarded to a listener that can be set at any time after
 * construction. The getters expose the child views so code can change them later.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.koudt.R;

public class TopView extends RelativeLayout {
    private ImageView iv_center;
    private ImageView iv_right;
    private ImageView iv_left;
    private TextView tv_title_center;
    private TextView tv_righttext;
    private int centerResId;
    private int leftResId;
    private int rightResId;
    private String centerText;
    private String righttext;
    private ClickListner clickListner;

    public TopView(Context context, AttributeSet attrs) {
        // Both shorter constructors lead into the three-argument one, so attribute parsing and
        // inflation happen exactly once on every path.
        this(context, attrs, 0);
    }

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopView, defStyle, 0);
        // getIndexCount covers only the attributes actually given, so absent ones leave the
        // resource ids at 0 and the texts at null.
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.TopView_leftImage://获得左资源编号
                    // The -1 default applies only when the attribute is present but does not
                    // resolve to a resource.
                    leftResId = ta.getResourceId(attr, -1);
                    break;
                case R.styleable.TopView_middleText://获取中间的TextView的文本
                    centerText = ta.getString(attr);
                    break;
                case R.styleable.TopView_rightImage://获得右资源编号
                    rightResId = ta.getResourceId(attr, -1);
                    break;
                case R.styleable.TopView_rightText:
                    righttext = ta.getString(attr);
                    break;
                case R.styleable.TopView_titleImage:
                    centerResId = ta.getResourceId(attr, -1);
                    break;
                default:
                    break;
            }
        }
        // Recycled only after every value has been copied into fields, since the array must not be
        // read once recycled.
        ta.recycle();
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the top_bar views as children, which is why
        // findViewById can be called on this view directly.
        inflate(context, R.layout.top_bar, this);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_righttext = (TextView) findViewById(R.id.tv_righttext);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        // Applies the values the constructor gathered; an absent text sets null and an absent
        // image passes resource id 0.
        tv_title_center.setText(centerText);
        iv_left.setImageResource(leftResId);
        iv_right.setImageResource(rightResId);
        iv_center.setImageResource(centerResId);
        tv_righttext.setText(righttext);
        iv_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set later still receives
                // clicks, and clicks with no listener set are ignored.
                if (clickListner != null) {
                    clickListner.leftClick();
                }
            }
        });
        iv_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListner != null) {
                    clickListner.rightImageClick();
                }
            }
        });
    }

    /**
     * Only the two images report clicks; the right text view has no click handler here.
     */
    public interface ClickListner {
        void leftClick();

        void rightImageClick();
    }

    public TextView getTv_righttext() {
        return tv_righttext;
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    public TextView getTv_title_center() {
        return tv_title_center;
    }

    public ImageView getIv_right() {
        return iv_right;
    }

    public ImageView getIv_left() {
        return iv_left;
    }

    public ImageView getIv_center() {
        return iv_center;
    }
}
