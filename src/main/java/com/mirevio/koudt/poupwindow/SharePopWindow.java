/*
 * Offers five share targets and a cancel button in a full-width, content-height popup with a
 * transparent background and the take_photo_anim animation. Each target row reports a fixed code
 * through ClickLister.share, and cancel calls ClickLister.cancel and then dismisses the popup. The
 * constructor does not show the popup; the caller must do that. Whenever the popup is dismissed,
 * the host activity's window alpha is set back to 1.
 */
package com.mirevio.koudt.poupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirevio.koudt.R;

public class SharePopWindow extends PopupWindow {

    /**
     * Optional: target clicks are ignored until it is set, but the cancel text still dismisses the
     * popup.
     */
    private ClickLister clickLister;
    /**
     * The row views are public, so callers can reach them directly after construction.
     */
    public LinearLayout ll_weixin;
    public LinearLayout ll_wx_circle;
    public LinearLayout ll__qq;
    public LinearLayout ll_qzone;
    public LinearLayout ll_sina;
    public TextView tv_cancel;
    private WindowManager.LayoutParams params;

    public void setClickLister(ClickLister clickLister) {
        this.clickLister = clickLister;
    }

    public SharePopWindow(final Activity mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_time, null);
        ll_weixin = (LinearLayout) view.findViewById(R.id.ll_weixin);
        ll_wx_circle = (LinearLayout) view.findViewById(R.id.ll_wx_circle);
        ll__qq = (LinearLayout) view.findViewById(R.id.ll__qq);
        ll_qzone = (LinearLayout) view.findViewById(R.id.ll_qzone);
        ll_sina = (LinearLayout) view.findViewById(R.id.ll_sina);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        // Codes follow the field order: ll_weixin 1, ll_wx_circle 2, ll__qq 3, ll_qzone 4, ll_sina
        // 5. A listener must map them back the same way.
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLister != null) {
                    clickLister.share(1);
                }
            }
        });

        ll_wx_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLister != null) {
                    clickLister.share(2);
                }
            }
        });

        ll__qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLister != null) {
                    clickLister.share(3);
                }
            }
        });

        ll_qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLister != null) {
                    clickLister.share(4);
                }
            }
        });

        ll_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLister != null) {
                    clickLister.share(5);
                }
            }
        });

        // cancel() is called before dismiss(), so the listener runs while the popup is still
        // showing, and the dismiss listener runs afterwards.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLister != null) {
                    clickLister.cancel();
                }
                dismiss();
            }
        });


        // Runs on each dismissal, whichever path closed the popup, and sets the activity window's
        // alpha to 1 by writing its layout attributes back.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                params = mContext.getWindow().getAttributes();
                params.alpha = 1f;
                mContext.getWindow().setAttributes(params);
            }
        });

        this.setOutsideTouchable(false);
        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
    }

    /**
     * share receives 1 to 5 as assigned in the constructor; cancel is only called from the cancel
     * text.
     */
    public interface ClickLister {
        void share(int postion);

        void cancel();
    }
}
