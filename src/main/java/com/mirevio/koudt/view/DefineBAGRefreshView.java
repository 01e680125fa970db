/*
 * Supplies the pull-to-refresh header for the BGA refresh layout. The layout asks for the header
 * view through getRefreshHeaderView, then calls the changeTo methods and onEndRefreshing as the
 * pull moves between states. Each of those calls swaps the status text and switches between a
 * static arrow and an animated spinner. The three child views are looked up only when the header
 * is first inflated, so every state method depends on getRefreshHeaderView having run first. The
 * status texts can be replaced before use, and isRefreshEnabled decides only whether the header is
 * handed out, not whether it is built.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.mirevio.koudt.R;
import com.mirevio.koudt.config.Constant;

public class DefineBAGRefreshView extends BGARefreshViewHolder {

    private String mPullDownRefreshText = "下拉加载 ";
    private String mReleaseRefreshText = "松开加载 ";
    private String mRefreshingText = "正在推荐中";
    private String mRefreshFinshedText = "加载完毕!";

    private TextView mHeaderStatusTv;
    private ImageView mHeaderArrowIv;
    private ImageView mHeaderChrysanthemumIv;
    /**
     * Read on each call to getRefreshHeaderView; it is set from the constructor or from
     * setRefreshEnabled.
     */
    private boolean isRefreshEnabled = true;

    /**
     * @param context                  应用程序上下文
     * @param isLoadingMoreEnabled     是否启用上拉加载更多
     * @param isPullDownRefreshEnabled 是否启用下拉刷新，为 false 时不提供头部视图
     */
    public DefineBAGRefreshView(Context context, boolean isLoadingMoreEnabled, boolean isPullDownRefreshEnabled) {
        super(context, isLoadingMoreEnabled);
        isRefreshEnabled = isPullDownRefreshEnabled;
    }

    /**
     * 设置下拉刷新控件初始状态显示的文本
     */
    public void setPullDownRefreshText(String mPullDownRefreshText) {
        this.mPullDownRefreshText = mPullDownRefreshText;
    }

    /**
     * 设置当下拉刷新控件达到能够松开刷新的距离时显示的文本
     */
    public void setReleaseRefreshText(String mReleaseRefreshText) {
        this.mReleaseRefreshText = mReleaseRefreshText;
    }

    /**
     * 设置正在刷新时的文本
     */
    public void setRefreshingText(String mRefreshingText) {
        this.mRefreshingText = mRefreshingText;
    }

    @Override
    public View getRefreshHeaderView() {
        // Inflated once and cached in the inherited field, so later calls return the same view and
        // the child lookups below run only once.
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = View.inflate(mContext, R.layout.header_bga_dodo, null);
            // Transparent is the default. The two resource fields use -1 to mean unset, and when
            // both are set the drawable is applied last and wins.
            mRefreshHeaderView.setBackgroundColor(Color.TRANSPARENT);
            if (mRefreshViewBackgroundColorRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundColorRes);
            }
            if (mRefreshViewBackgroundDrawableRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundDrawableRes);
            }
            mHeaderStatusTv = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_refresh_header_status);
            mHeaderArrowIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);
            mHeaderChrysanthemumIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);

            // The header shows the pull-down text until the layout reports its first state change.
            mHeaderStatusTv.setText(mPullDownRefreshText);
        }
        // The view is built even when refresh is disabled, so the child fields are not null when a
        // state method runs after this call; only the returned header is withheld.
        if(isRefreshEnabled)
            return mRefreshHeaderView;
        else
            return null;
    }

    @Override
    public void handleScale(float scale, int moveYDistance) {
    }

    @Override
    public void changeToIdle() {

    }

    @Override
    public void changeToPullDown() {
        // When the flag is on, the span covers index 5 up to 7 exclusive, so the text in use must
        // have at least 7 characters for setSpan to accept it.
        if(Constant.changeFreshColor){
            SpannableString spanString = new SpannableString(mPullDownRefreshText);
            ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.refresh_color));
            spanString.setSpan(span, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHeaderStatusTv.setText(spanString);
        } else {
            mHeaderStatusTv.setText(mPullDownRefreshText);
        }
        // Hides the spinner and shows the arrow, undoing the refreshing state when a new pull
        // begins.
        mHeaderChrysanthemumIv.setVisibility(View.GONE);
        mHeaderArrowIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeToReleaseRefresh() {
        // Applies the same coloring rule and length requirement as changeToPullDown, this time to
        // the release text.
        if(Constant.changeFreshColor){
            SpannableString spanString = new SpannableString(mReleaseRefreshText);
            ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.refresh_color));
            spanString.setSpan(span, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHeaderStatusTv.setText(spanString);
        } else {
            mHeaderStatusTv.setText(mReleaseRefreshText);
        }
        mHeaderChrysanthemumIv.setVisibility(View.GONE);
        mHeaderArrowIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeToRefreshing() {
        mHeaderStatusTv.setText(mRefreshingText);
        // Clears any animation on the arrow before hiding it.
        mHeaderArrowIv.clearAnimation();
        mHeaderArrowIv.setVisibility(View.GONE);
        //播放加载动画
        mHeaderChrysanthemumIv.setVisibility(View.VISIBLE);
        // The spinner image in the layout must be an AnimationDrawable or this cast throws; start
        // runs its frames while the spinner is visible.
        AnimationDrawable paopaoAnimation = (AnimationDrawable) mHeaderChrysanthemumIv.getDrawable();
        paopaoAnimation.start();
    }

    @Override
    public void onEndRefreshing() {
        // Shows the finished text, which has no setter, and puts the arrow back in place of the
        // spinner.
        mHeaderStatusTv.setText(mRefreshFinshedText);
        mHeaderChrysanthemumIv.setVisibility(View.GONE);
        mHeaderArrowIv.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null until getRefreshHeaderView has inflated the header.
     */
    public TextView getmHeaderStatusTv() {
        return mHeaderStatusTv;
    }

    public ImageView getmHeaderArrowIv() {
        return mHeaderArrowIv;
    }

    public ImageView getmHeaderChrysanthemumIv() {
        return mHeaderChrysanthemumIv;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        // Takes effect on the next getRefreshHeaderView call; a header already handed out is not
        // affected.
        isRefreshEnabled = refreshEnabled;
    }
}
