/*
 * Bottom-anchored dialog built entirely in code: a white vertical LinearLayout whose cancel row
 * always stays last, with option rows inserted above it. The call order is the constructor,
 * builder(), then any setCancelable, setCanceledOnTouchOutside or addSheetItem calls, then show();
 * every one of these uses the dialog and layout that builder() creates. Clicking any row dismisses
 * the dialog.
 */
package com.mirevio.koudt.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.koudt.utils.WindowUtils;

/**
 * 底部弹出的选项列表，最后一项为“取消”
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout ll_content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling builder again replaces both the layout and the dialog, dropping any rows added
     * before.
     */
    public ActionSheetDialog builder() {
        ll_content = new LinearLayout(context);
        ll_content.setOrientation(LinearLayout.VERTICAL);
        ll_content.setBackgroundColor(Color.WHITE);
        TextView tv_cancel = createItem("取消", Color.parseColor("#333333"));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel row only dismisses; no listener is called.
                dialog.dismiss();
            }
        });
        ll_content.addView(tv_cancel);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ll_content);
        Window window = dialog.getWindow();
        // A transparent window background lets only the white layout show, and with MATCH_PARENT
        // width and BOTTOM gravity the dialog spans the screen width at the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        return this;
    }

    /**
     * Both setters need builder() first and return this so calls can be chained.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // 新的选项插在“取消”之前，which 从 1 开始
        final int which = ll_content.getChildCount();
        // The enum stores a hex string, which is parsed into a colour int for every new row.
        TextView item = createItem(text, Color.parseColor(color.getName()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss; a null listener makes the click throw
                // NullPointerException.
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        ll_content.addView(item, which - 1);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createItem(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        // TextView.setTextSize takes sp by default, while the 50 for the height is turned into
        // pixels from dp.
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setHeight(WindowUtils.dip2px(context, 50));
        return tv;
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * The only colour constant; its name field holds the hex text that Color.parseColor reads.
         */
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
