/*
 * Profile settings screen: on each resume it reloads the signed-in user's name, avatar, sex, area,
 * birthday and sign from cookies into the labels, or opens MCheckStepOneActivity when no user id
 * is stored. Sex, birthday, city and sign edits all go through setUserInfo, which resends every
 * profile field with a signed vcode. When the server replies "ok", it updates the cached fields
 * and only the label and cookie named by the flag. An avatar chosen in SelectPhotoActivity is
 * uploaded by updateHead, which on success calls getUserInfo to rewrite the cached user data from
 * the server. Nickname edits and logout are handled elsewhere, and resume picks up their cookie
 * changes.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.bean.LoginBean;
import com.mirevio.koudt.fragment.HomeFragment;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.GetUserInfoResult;
import com.mirevio.koudt.provider.rep.SetUserInfoResult;
import com.mirevio.koudt.provider.rep.UpdateHeadResult;
import com.mirevio.koudt.provider.req.GetUserInfoGetParams;
import com.mirevio.koudt.provider.req.SetUserInfoGetParams;
import com.mirevio.koudt.provider.req.UpdateHeadGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.AppManager;
import com.mirevio.koudt.utils.CommonUtils;
import com.mirevio.koudt.utils.FileUriPermissionCompat;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.ShowImageViewUtils;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.utils.UserInfoCache;
import com.mirevio.koudt.view.ActionSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private TextView tv_loginout, tv_nickname, tv_nickname1,
            tv_birthday, tv_sex, tv_city, tv_sign;
    /**
     * Cached profile values, filled from cookies in resume and overwritten after each successful
     * setUserInfo. Every setUserInfo call passes all of them, so unchanged fields are resent with
     * their current values.
     */
    private String uid, name, sex, birthday, area,sign;
    private RelativeLayout fr_setting, rl_nickname, rl_city, rl_mark, rl_birthday;
    private ImageView iv_left, iv_selectphoto;
    private CircleImageView iv_usericon;
    private static final int TAKE_CAMERA_PICTURE = 1000;
    /**
     * Request code for SelectPhotoActivity; it is the only request code the switch in
     * onActivityResult handles.
     */
    private static final int SELECT_CAMERA_PICTURE = 2000;
    private static final int TAKE_CAMERA_PICTURE_MEIYAN = 1001;
    private static final int CLIP_PICTURE = 5000;
    /**
     * Request codes for CityActivity and MarkActivity. A change is only sent when the matching
     * result code below comes back together with a non-null data Intent.
     */
    private static final int SET_AREA_REQCODE = 123;
    private static final int SET_SIGN_REQCODE = 124;
    private static final int AREA_RESUT_CODE = 203;
    private static final int SIGN_RESUT_CODE = 204;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        fr_setting = (RelativeLayout) findViewById(R.id.fr_setting);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        rl_mark = (RelativeLayout) findViewById(R.id.rl_mark);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        iv_usericon = (CircleImageView) findViewById(R.id.iv_usericon);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_loginout = (TextView) findViewById(R.id.tv_loginout);
        tv_nickname1 = (TextView) findViewById(R.id.tv_nickname1);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_selectphoto = (ImageView) findViewById(R.id.iv_selectphoto);
    }

    @Override
    protected void setOnClickListener() {
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping this row opens a two-item sheet; the chosen label is passed as sex, and
        // setUserInfo maps it to a numeric code.
        fr_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(SettingActivity.this).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Area, birthday and sign are passed unchanged, and the flag "sex"
                                // means only the sex label and cookie are updated on success.
                                setUserInfo(uid, "男", area, birthday, sign, "sex");
                            }
                        })
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        setUserInfo(uid, "女", area, birthday, sign, "sex");
                                    }
                                }).show();
            }
        });
        rl_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nickname editing is started without a result code, so the new name appears only
                // when resume reads the "name" cookie again.
                Intent intent = new Intent(SettingActivity.this, NicknameActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id", uid);
                startActivity(intent);
            }
        });
        //生日
        rl_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picker range runs from 1970-01-01 00:00 to today's date at 00:00, so future
                // birthdays cannot be picked.
                TimeSelector timeSelector = new TimeSelector(SettingActivity.this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // 去掉末尾的 " HH:mm"，只保留日期
                        String res = time.substring(0, time.length()-6);
                        // Dropping the last six characters strips the time: "1990-05-12 00:00" has
                        // length 16, and substring(0, 10) gives "1990-05-12".
                        setUserInfo(uid, sex, area, res, sign, "birthday");
                    }
                }, "1970-01-01 00:00",  CommonUtils.getCurrentDate()+ " 00:00");
                // YMD mode limits the picker to year, month and day, which matches the trimmed
                // result above.
                timeSelector.setMode(TimeSelector.MODE.YMD);
                timeSelector.show();
            }
        });
        //签名
        rl_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, MarkActivity.class);
                // The current sign is passed so the editor can start from it; the edited text
                // comes back in onActivityResult under SIGN_RESUT_CODE.
                intent.putExtra("sign", sign);
                startActivityForResult(intent, SET_SIGN_REQCODE);
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, CityActivity.class);
                startActivityForResult(intent, SET_AREA_REQCODE);
            }
        });
        tv_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ActionSheetDialog(SettingActivity.this).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Logout clears cached user info first, then registers
                                        // this activity with AppManager, so finishAllActivity also
                                        // closes this screen.
                                        UserInfoCache.clearUserInfo(SettingActivity.this);
                                        AppManager.getAppManager().addActivity(SettingActivity.this);
                                        AppManager.getAppManager().finishAllActivity();
                                    }
                                }).show();
            }
        });
        iv_selectphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ActionSheetDialog(SettingActivity.this).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(SettingActivity.this, SelectPhotoActivity.class);
                                        // Both extras are set to 1 for the picker; the chosen
                                        // file's path comes back as the "photopath" extra.
                                        intent.putExtra("isTakePhoto",1);
                                        intent.putExtra("isClipPhoto",1);
                                        startActivityForResult(intent, SELECT_CAMERA_PICTURE);
                                    }
                                }).show();
            }
        });
    }

    @Override
    protected void pause() {
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(SettingActivity.this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(SettingActivity.this);
        // The user id is re-read on every resume; if it is empty or null, the login-step screen is
        // started and no labels are filled.
        uid = CookieTask.getCookie("id", this);
        if (TextUtils.isEmpty(uid)){
            startActivity(new Intent(this,MCheckStepOneActivity.class));
        } else {
            String head = CookieTask.getCookie("head", this);
            iv_usericon.setTag(head);
            ShowImageViewUtils.showImage(iv_usericon, head);
            // Re-reading the cookies each time shows changes saved by other screens, such as
            // NicknameActivity, once this screen resumes.
            name = CookieTask.getCookie("name", this);
            sex = CookieTask.getCookie("sex", this);
            area = CookieTask.getCookie("area", this);
            birthday = CookieTask.getCookie("birthday", this);
            sign = CookieTask.getCookie("sign", this);
            tv_nickname.setText(name);
            tv_nickname1.setText(name);
            tv_sex.setText(sex);
            tv_city.setText(area);
            tv_birthday.setText(birthday);
            tv_sign.setText(sign);
        }
    }

    @Override
    public void destroy() {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent skips every branch below, including the city and sign results.
        if (data != null) {
            if (resultCode != RESULT_CANCELED) {
                switch (requestCode) {
                    case SELECT_CAMERA_PICTURE:
                        String photopath = data.getStringExtra("photopath");
                        photopath = "file://" + photopath;
                        try {
                            File photofile = new File(data.getStringExtra("photopath"));
                            Intent promission_intent = new Intent();
                            // adaptUri turns the picked file into a Uri, and permission for it is
                            // granted on a new Intent before the upload starts.
                            FileUriPermissionCompat.grantUriPermission(this, promission_intent, FileUriPermissionCompat.adaptUri(this, photofile));
                            // Any exception while building the file or granting permission skips
                            // the upload and is only printed.
                            updateHead(photofile, photopath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            // These checks sit outside the RESULT_CANCELED test but need the exact result codes
            // 203 and 204, so other results are ignored.
            if (requestCode == SET_AREA_REQCODE && resultCode == AREA_RESUT_CODE) {
                String city = data.getStringExtra("city");
                setUserInfo(uid, sex, city, birthday, sign, "area");
            }
            if (requestCode == SET_SIGN_REQCODE && resultCode == SIGN_RESUT_CODE) {
                // This local sign holds the edited text and is sent in place of the field, while
                // sex, area and birthday come from the cached fields.
                String sign = data.getStringExtra("sign");
                setUserInfo(uid, sex, area, birthday, sign, "sign");
            }
        }
    }

    /**
     * 设置个人信息
     * @param userId
     * @param sex
     * @param area
     * @param birthday
     * @param sign
     * @param flag
     */
    private void setUserInfo(final String userId, final String sex, final String area, final String birthday, final String sign, final String flag) {
        // The label is mapped to the code the server receives: "男" gives "1", "女" gives "2", and
        // anything else, including an empty cookie value, gives "0".
        String tempSex = "";
        if (sex.equals("男")) {
            tempSex = "1";
        } else if (sex.equals("女")) {
            tempSex = "2";
        } else {
            tempSex = "0";
        }
        SetUserInfoGetParams p = new SetUserInfoGetParams();
        p.setUserId(userId);
        p.setSex(tempSex);
        p.setArea(area);
        p.setBirthday(birthday);
        p.setSign(sign);
        p.setSource("2");
        //MD5（MD5(userId) + md5(sex) + md5(source）（sex,不为空，source为2）
        //MD5（MD5(userId) + md5(source）（sex为空,source为2）
        if (!TextUtils.isEmpty(tempSex) && !tempSex.equals("0")){
            p.setVcode(Md5Utils.MD5(Md5Utils.MD5(userId) + Md5Utils.MD5(tempSex) + Md5Utils.MD5("2")));
        } else {
            p.setVcode(Md5Utils.MD5(Md5Utils.MD5(userId) + Md5Utils.MD5("2")));
        }
        // The raw response text is parsed by hand in onSuccessWithNoparse rather than through
        // SetUserInfoResult.
        Api.getInstance(this).setUserInfo(p, new
                HttpStringResponseHandler<SetUserInfoResult>(this,
                SetUserInfoResult.class, false, true) {
                    @Override
                    public void onSuccessWithNoparse(String result) {
                        super.onSuccessWithNoparse(result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Only status "ok" counts as success; other statuses show the server's
                            // msg, and non-JSON or missing keys fall to the catch and show "数据错误".
                            if (obj.getString("status").equals("ok")) {
                                ToastUtils.showShort(SettingActivity.this, "操作成功");
                                // All four fields are stored because the request sent them all,
                                // even though only the flagged field is shown and written to
                                // cookies below.
                                SettingActivity.this.sex = sex;
                                SettingActivity.this.area = area;
                                SettingActivity.this.birthday = birthday;
                                SettingActivity.this.sign = sign;
                                // The flag picks which label and cookie are updated; an
                                // unrecognized flag updates the in-memory fields only.
                                if (flag.equals("sex")){
                                    tv_sex.setText(sex);
                                    CookieTask.addCookie("sex", sex, SettingActivity.this);
                                } else if (flag.equals("area")){
                                    tv_city.setText(area);
                                    CookieTask.addCookie("area", area, SettingActivity.this);
                                } else if (flag.equals("sign")){
                                    tv_sign.setText(sign);
                                    CookieTask.addCookie("sign", sign, SettingActivity.this);
                                } else if (flag.equals("birthday")){
                                    tv_birthday.setText(birthday);
                                    CookieTask.addCookie("birthday", birthday, SettingActivity.this);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                ToastUtils.showShort(SettingActivity.this, msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(SettingActivity.this, "数据错误");
                        }
                    }

                    @Override
                    public void onFaile(String res) {
                        // Failures are left entirely to the base handler.
                        super.onFaile(res);
                    }
                });
    }

    /**
     * Uploads the picked file as the new avatar with type "0". The signature covers uid, type and
     * source: MD5(MD5(uid) + MD5("0") + MD5("2")). photopath is shown in the avatar view only
     * after the server replies "ok".
     */
    private void updateHead(File file, final String photopath) {
        UpdateHeadGetParams p = new UpdateHeadGetParams();
        p.setUserId(uid);
        p.setType("0");
        p.setPicValue(file);
        p.setSource("2");
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("0") + Md5Utils.MD5("2")));
        Api.getInstance(this).updateHead(p, new
                HttpStringResponseHandler<UpdateHeadResult>(this, UpdateHeadResult.class, false, true) {
                    @Override
                    public void onSuccessWithNoparse(String result) {
                        super.onSuccessWithNoparse(result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.getString("status").equals("ok")) {
                                ToastUtils.showShort(SettingActivity.this, "修改成功");
                                // The server data is re-fetched so the cookies, including "head",
                                // match the upload, while the local file is shown at once without
                                // waiting for that request.
                                getUserInfo();
                                ShowImageViewUtils.showImage(iv_usericon, photopath);
                            } else {
                                String msg = obj.getString("msg");
                                ToastUtils.showShort(SettingActivity.this, msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(SettingActivity.this, "数据错误");
                        }
                    }

                    @Override
                    public void onFaile(String res) {
                        super.onFaile(res);
                    }
                });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The id is read from the cookie again rather than from uid; if it is empty, no request is
        // made.
        String id = CookieTask.getCookie("id", this);
        if (!TextUtils.isEmpty(id)) {
            GetUserInfoGetParams p = new GetUserInfoGetParams();
            p.setUserId(id);
            p.setSource("2");
            // The signature here covers only the id and source: MD5(MD5(id) + MD5("2")).
            p.setVcode(Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("2")));
            Api.getInstance(this).getUserInfo(p, new
                    HttpStringResponseHandler<GetUserInfoResult>(this, GetUserInfoResult.class, false, true) {
                        @Override
                        public void onSuccessWithNoparse(String result) {
                            super.onSuccessWithNoparse(result);
                            try {
                                // The response passes through HomeFragment.JSONTokener before
                                // parsing; non-"ok" statuses are ignored silently, and parse
                                // errors are only printed.
                                JSONObject obj = new JSONObject(HomeFragment.JSONTokener(result));
                                if (obj.getString("status").equals("ok")) {
                                    Gson gson = new Gson();
                                    JSONObject dataObj = obj.getJSONObject("data");
                                    LoginBean bean = gson.fromJson(dataObj.toString(), LoginBean.class);
                                    // The "data" object is mapped to LoginBean and written to
                                    // cookies, so the next resume shows the refreshed values.
                                    UserInfoCache.addCookie(bean, SettingActivity.this);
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
