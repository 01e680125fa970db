/*
 * Lets the user edit a nickname passed in by the launching intent and sends the change to the
 * server. initView reads the "name" and "id" extras and fills the edit box. The title bar's right
 * text checks the input, rejecting empty or unchanged text, before setNickName builds the request
 * and calls Api. On status "ok" the new name is stored as a cookie via CookieTask and the screen
 * closes; any other status shows the server's msg. Page start and end are reported to Umeng
 * analytics in resume and pause.
 */
package com.mirevio.koudt.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.SetNickNameResult;
import com.mirevio.koudt.provider.req.SetNickNameGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.view.TopView;

import org.json.JSONObject;

public class NicknameActivity extends BaseActivity {
    private TopView topview;
    private View view_line;
    private EditText ed_name;

    /**
     * name keeps the original nickname so unchanged input is not resent; id is the user id sent
     * with the request and hashed into its vcode.
     */
    private String name, id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nickname;
    }

    @Override
    protected void initView() {
        topview = (TopView) findViewById(R.id.topview);
        topview.getIv_left().setImageResource(R.drawable.left_arrow);
        ed_name = (EditText) findViewById(R.id.ed_name);
        view_line = findViewById(R.id.view_line);

        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        ed_name.setText(name);

        // Puts the cursor after the prefilled text, so typing appends instead of inserting at the
        // start.
        ed_name.setSelection(ed_name.getText().length());
    }

    @Override
    protected void setOnClickListener() {
        ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The underline below the edit box changes color to show whether the field has
                    // focus.
                    view_line.setBackgroundColor(getResources().getColor(R.color.tv_common_style));
                } else {
                    view_line.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                }
            }
        });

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
            public void onClick(View view) {
                // Trimmed before both checks: if the original name is "Tom", typing " Tom " trims
                // to "Tom" and is reported as unchanged.
                final String nickNmae = ed_name.getText().toString().trim();
                if (TextUtils.isEmpty(nickNmae)) {
                    ToastUtils.showShort(NicknameActivity.this, "昵称不能为空");
                } else if (nickNmae.equals(name)) {
                    ToastUtils.showShort(NicknameActivity.this, "昵称没有变化");
                } else {
                    setNickName(nickNmae);
                }
            }
        });
    }

    @Override
    public void destroy() {

    }

    /**
     * 设置昵称
     */
    private void setNickName(final String nickname) {
        SetNickNameGetParams p = new SetNickNameGetParams();
        p.setNickName(nickname);
        p.setUserId(id);
        p.setSource("2");
        // vcode is MD5 of the concatenation of MD5(id) and MD5("2"), reusing the source value set
        // just above, so changing the source means changing both lines.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("2")));
        // The response type is given, but the body below parses the raw string itself in
        // onSuccessWithNoparse.
        Api.getInstance(this).setNickname(p, new HttpStringResponseHandler<SetNickNameResult>(this, SetNickNameResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only status "ok" counts as success; invalid JSON or a missing status or msg
                    // key throws and ends in the catch, which shows a generic data-error toast.
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(NicknameActivity.this, "设置成功");
                        // Saves the new nickname under the cookie key "name" before the screen
                        // closes.
                        CookieTask.addCookie("name", nickname, NicknameActivity.this);
                        finish();
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(NicknameActivity.this, msg);
                    }

                } catch (Exception e) {
                    ToastUtils.showShort(NicknameActivity.this, "数据错误");
                }

            }

            @Override
            public void onFaile(String res) {
                // Failure handling is left entirely to the base handler.
                super.onFaile(res);
            }
        });

    }

    @Override
    protected void pause() {
        MobclickAgent.onPageEnd("NicknameActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart("NicknameActivity");
        MobclickAgent.onResume(this);
    }
}
