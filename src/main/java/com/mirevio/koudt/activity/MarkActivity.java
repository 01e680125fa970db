/*
 * Lets the user edit a signature of at most 30 characters, prefilled from the sign extra, and
 * returns it to the caller. A TextWatcher cuts longer text and shows the remaining count. The top
 * view's right text returns the trimmed text under result code 204, while the left arrow closes
 * without a result.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.view.TopView;

public class MarkActivity extends BaseActivity{
    private TopView topview;
    private EditText ed_content;
    private TextView tv_count;
    final int MAX_LENGTH = 30;
    /**
     * Characters still allowed, recomputed on each edit; it can briefly go negative before the cut
     * runs.
     */
    int Rest_Length = MAX_LENGTH;
    private String sign;
    private static final int SIGN_RESUT_CODE=204;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mark;
    }

    @Override
    protected void initView() {
        topview=(TopView)findViewById(R.id.topview);
        topview.getIv_left().setImageResource(R.drawable.left_arrow);
        sign=getIntent().getStringExtra("sign");
        ed_content=(EditText)findViewById(R.id.ed_content);
        tv_count=(TextView)findViewById(R.id.tv_count);
        if(!TextUtils.isEmpty(sign)){
            ed_content.setText(sign);
            // Moves the cursor to the end of the prefilled signature.
            ed_content.setSelection(ed_content.getText().length());
        }
    }

    @Override
    protected void setOnClickListener() {
        topview.setClickListner(new TopView.ClickListner() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightImageClick() {

            }
        });
        topview.getTv_righttext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only signature is refused; the caller receives the trimmed
                // text in the sign extra.
                String content=ed_content.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    ToastUtils.showShort(MarkActivity.this, "签名不能为空");
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("sign",content);
                    setResult(SIGN_RESUT_CODE,intent);
                    finish();
                }
            }
        });
        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting 5 characters into a 28-character text gives length 33 and a remaining
                // count of -3. The text is cut to its first 30 characters, and the cursor end of
                // 33 is clamped to 30. The setText call fires this watcher again, this time with
                // length 30, so the count becomes 0 and no further cut happens.
                Rest_Length = MAX_LENGTH - ed_content.getText().length();
                Editable etext = ed_content.getText();

                int len = etext.length();
                if (len > MAX_LENGTH) {
                    int selEndIndex = Selection.getSelectionEnd(etext);

                    String str = etext.toString();

                    String newStr = str.substring(0, MAX_LENGTH);
                    ed_content.setText(newStr);

                    etext = ed_content.getText();

                    int newLen = etext.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = etext.length();
                    }
                    Selection.setSelection(etext, selEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shows the count from the previous edit; afterTextChanged then shows the updated
                // count.
                tv_count.setText(Rest_Length + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                ed_content.setEnabled(true);
                tv_count.setText(Rest_Length + "");
            }
        });
    }

    @Override
    protected void pause() {
        MobclickAgent.onPageEnd("MarkActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart("MarkActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void destroy() {

    }
}
