/*
 * Second step of a profile setup screen. It shows the nickname, avatar and phone passed in the
 * launching intent, lets the user pick a new avatar, and saves the nickname to the server. The
 * user id from the intent is used by the nickname and avatar requests, and every request is signed
 * with a vcode built from MD5 hashes of its parameters. A picked photo goes through
 * SelectPhotoActivity, comes back in onActivityResult, is shown locally and is uploaded by
 * updateHead; a successful upload triggers getUserInfo, which refreshes the locally cached user
 * profile. Tapping finish calls setNickName, which on success stores the nickname as a cookie and
 * closes the activity stack.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.bean.LoginBean;
import com.mirevio.koudt.fragment.HomeFragment;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.GetUserInfoResult;
import com.mirevio.koudt.provider.rep.SetNickNameResult;
import com.mirevio.koudt.provider.rep.UpdateHeadResult;
import com.mirevio.koudt.provider.req.GetUserInfoGetParams;
import com.mirevio.koudt.provider.req.SetNickNameGetParams;
import com.mirevio.koudt.provider.req.UpdateHeadGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.AppManager;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.ShowImageViewUtils;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.utils.UserInfoCache;
import com.mirevio.koudt.view.ActionSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONObject;

public class MCheckStepTwoActivity extends BaseActivity {
    /**
     * Request codes for onActivityResult; each value selects one case of the switch there, so the
     * values must stay distinct.
     */
    private static final int TAKE_CAMERA_PICTURE = 1000;
    private static final int SELECT_CAMERA_PICTURE = 2000;
    private static final int CLIP_PICTURE =5000;
    private FrameLayout fr_icon;
    private CircleImageView iv_icon;
    private EditText ed_nickname;
    private TextView tv_phone;
    private View view_nickname;
    private Button btn_finish;
    /**
     * User id, nickname and avatar URL, read from the launching intent in initView; id addresses
     * and signs the nickname and avatar requests.
     */
    private String id;
    private String name;
    private String head;
    private static final int TAKE_CAMERA_PICTURE_MEIYAN=1001;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mchecksteptwo;
    }

    @Override
    protected void initView() {
        fr_icon=(FrameLayout)findViewById(R.id.fr_icon);
        iv_icon=(CircleImageView)findViewById(R.id.iv_icon);
        ed_nickname=(EditText)findViewById(R.id.ed_nickname);
        tv_phone=(TextView)findViewById(R.id.tv_phone);
        view_nickname=findViewById(R.id.view_nickname);
        btn_finish=(Button)findViewById(R.id.btn_finish);
        // All values come from intent extras; a missing name or head leaves the field and image at
        // their layout defaults.
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        name=intent.getStringExtra("name");
        head=intent.getStringExtra("head");
        if(!TextUtils.isEmpty(name)){
            ed_nickname.setText(name);
        }
        if(!TextUtils.isEmpty(head)){
            // The avatar URL is stored as the view's tag as well as being loaded into it.
            iv_icon.setTag(head);
            ShowImageViewUtils.showImage(iv_icon, head);
        }
        // The phone extra is appended to a fixed label; if that extra is absent, Java string
        // concatenation writes the text null.
        tv_phone.setText("手机用户"+intent.getStringExtra("phone"));
    }

    @Override
    protected void setOnClickListener() {
        // Swaps the underline colour beneath the nickname field to match its focus state.
        ed_nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    view_nickname.setBackgroundColor(getResources().getColor(R.color.login_tv_color));
                }else{
                    view_nickname.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                }
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed first, so a nickname made only of spaces counts as empty
                // and no request is sent.
                final String nickname=ed_nickname.getText().toString().trim();
                if(TextUtils.isEmpty(nickname)){
                    ToastUtils.showShort(MCheckStepTwoActivity.this, "昵称不能为空");
                }else{
                    setNickName(nickname);
                }
            }
        });
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action sheet with a single item that opens SelectPhotoActivity with photo taking
                // and clipping both requested; the chosen path returns under
                // SELECT_CAMERA_PICTURE.
                new ActionSheetDialog(MCheckStepTwoActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).
                        addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(MCheckStepTwoActivity.this, SelectPhotoActivity.class);
                                intent.putExtra("isTakePhoto",1);
                                intent.putExtra("isClipPhoto",1);
                                startActivityForResult(intent, SELECT_CAMERA_PICTURE);
                            }
                        }).show();

            }
        });
    }
    /**
     * Sends the nickname for the intent's user id. The vcode is the MD5 of the MD5 of the id
     * joined to the MD5 of the source value 2, so for id 7 it is MD5(MD5("7") + MD5("2")). The
     * reply is parsed by hand from its status and msg fields.
     */
    private void setNickName(final String nickname){
        SetNickNameGetParams p = new SetNickNameGetParams();
        p.setNickName(nickname);
        p.setUserId(id);
        p.setSource("2");
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("2")));
        Api.getInstance(this).setNickname(p, new HttpStringResponseHandler<SetNickNameResult>(this, SetNickNameResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(MCheckStepTwoActivity.this, "设置成功");
                        // The nickname is stored locally and the stack closed only on an ok
                        // status; this activity is handed to AppManager just before the finish-all
                        // call.
                        CookieTask.addCookie("name", nickname, MCheckStepTwoActivity.this);
                        AppManager.getAppManager().addActivity(MCheckStepTwoActivity.this);
                        AppManager.getAppManager().finishAllActivity();
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(MCheckStepTwoActivity.this, msg);

                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing status or msg key, lands here and
                    // shows a generic error toast.
                    ToastUtils.showShort(MCheckStepTwoActivity.this, "数据错误");
                }
            }
            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }
    @Override
    protected void pause() {
        // Reports page end and page start under this class's name, paired with the session pause
        // and resume calls.
        MobclickAgent.onPageEnd("MCheckStepTwoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart("MCheckStepTwoActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void destroy() {
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent or a cancelled result returns here, so every case below can read the
        // photopath extra from data.
        if (data == null || resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case SELECT_CAMERA_PICTURE:
                String photopath=data.getStringExtra("photopath");
                photopath="file://"+photopath;
                try{
                File photofile=new File(data.getStringExtra("photopath"));
                ShowImageViewUtils.showImage(iv_icon, photopath);
                    updateHead(photofile);
                }catch (Exception ee){

                }
            break;
            case TAKE_CAMERA_PICTURE:
                // A captured photo is not uploaded directly. It is sent to ClipPhotoActivity,
                // whose result comes back under CLIP_PICTURE and is then shown and uploaded like a
                // picked photo.
                String photopath1=data.getStringExtra("photopath");
                Intent intent1 = new Intent(this, ClipPhotoActivity.class);
                intent1.putExtra("photopath", photopath1);
                startActivityForResult(intent1, CLIP_PICTURE);
                break;
            case CLIP_PICTURE:
                File f = null;
                String path = data.getStringExtra("photopath");
                try {
                    path = "file://" + path;
                    f = new File(data.getStringExtra("photopath"));
                   ShowImageViewUtils.showImage(iv_icon,path);
                    updateHead(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }
    /**
     * Uploads the image file as the new avatar. This vcode also hashes the type value 0, in the
     * order id, type, source: MD5(MD5(id) + MD5("0") + MD5("2")). On an ok status it refreshes the
     * cached profile through getUserInfo.
     */
    private void updateHead(final File file){
        UpdateHeadGetParams p=new UpdateHeadGetParams();
        p.setUserId(id);
        p.setType("0");
        p.setPicValue(file);
        p.setSource("2");
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("0")+ Md5Utils.MD5("2")));
        Api.getInstance(this).updateHead(p, new HttpStringResponseHandler<UpdateHeadResult>(this, UpdateHeadResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(MCheckStepTwoActivity.this, "修改成功");
                    getUserInfo();
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(MCheckStepTwoActivity.this, msg);

                    }
                } catch (Exception e) {
                    ToastUtils.showShort(MCheckStepTwoActivity.this, "数据错误");
                }
            }
            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }
    private void getUserInfo(){
        // Reads the user id from the cookie store rather than from the intent field, which this
        // local variable shadows; with no stored id, no request is made.
        final String id = CookieTask.getCookie("id", this);
        if(!TextUtils.isEmpty(id)) {
            GetUserInfoGetParams p = new GetUserInfoGetParams();
            p.setUserId(id);
            p.setSource("2");
            p.setVcode(Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("2")));
            Api.getInstance(this).getUserInfo(p, new HttpStringResponseHandler<GetUserInfoResult>(this, GetUserInfoResult.class, false, true) {
                @Override
                public void onSuccessWithNoparse(String result) {
                    super.onSuccessWithNoparse(result);
                    try {
                        // The raw response is passed through HomeFragment.JSONTokener before it is
                        // parsed.
                        JSONObject obj = new JSONObject(HomeFragment.JSONTokener(result));
                        if (obj.getString("status").equals("ok")) {
                            // Only the data object is mapped to LoginBean with Gson and written to
                            // UserInfoCache; a non-ok status changes nothing, and exceptions are
                            // only logged.
                            Gson gson=new Gson();
                            JSONObject dataObj=obj.getJSONObject("data");
                            LoginBean bean=gson.fromJson(dataObj.toString(), LoginBean.class);
                            UserInfoCache.addCookie(bean, MCheckStepTwoActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFaile(String res) {
                    super.onFaile(res);
                }
            });
        }
    }
}
