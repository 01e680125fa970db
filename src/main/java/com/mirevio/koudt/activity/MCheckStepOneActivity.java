/*
 * Drives a sign-in screen that signs a user in by phone number plus SMS code, or through QQ,
 * WeChat or Weibo. A code request runs only after the phone passes local checks and a PayPopWindow
 * reports success. Every path sends the backend a request whose vcode is an MD5 over the
 * concatenated MD5s of its key fields. Phone, QQ and Weibo replies all go through
 * parseLoginResult. It caches the user, then either finishes or opens MCheckStepTwoActivity when
 * the profile still lacks a name or head. QQ and Weibo results come back through onActivityResult.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.MyApplication;
import com.mirevio.koudt.R;
import com.mirevio.koudt.bean.LoginBean;
import com.mirevio.koudt.poupwindow.PayPopWindow;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.CheckCodeResult;
import com.mirevio.koudt.provider.rep.LoginResult;
import com.mirevio.koudt.provider.req.CheckCodeGetParams;
import com.mirevio.koudt.provider.req.LoginGetParams;
import com.mirevio.koudt.provider.req.OpenLoginGetParams;
import com.mirevio.koudt.utils.AppManager;
import com.mirevio.koudt.utils.CommonUtils;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.utils.UserInfoCache;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks (getLayoutId, initView, setOnClickListener, pause, resume, destroy) are
 * overrides of BaseActivity, so their call order is fixed there; initView must run before
 * setOnClickListener because the listeners dereference the views it looks up.
 */
public class MCheckStepOneActivity extends BaseActivity{
    private TextView tv_getcheck;
    private EditText ed_phone;
    private EditText ed_code;
    private View view_phone;
    private View view_code;
    private Button tv_login;
    private TextView tv_xieyi;
    private ImageView iv_checked;
    /**
     * Agreement toggle counter read only by parity: even means agreed and shows icon_checked, odd
     * means not agreed and blocks phone login; it starts at 0, so the box begins agreed.
     */
    private int flag = 0;
    private TextView tv_enter;

    private LinearLayout ll_qqlogin;
    private LinearLayout ll_weixin;
    private LinearLayout ll_sina;

    /**
     * Static, so one Tencent instance is shared by every instance of this screen and by the static
     * initOpenidAndToken; it is created on first initView and reused afterwards.
     */
    public static Tencent mTencent;
    private UserInfo mInfo;

    /**
     * Stays null until the Weibo row is tapped; onActivityResult forwards results to it only once
     * it exists.
     */
    private SsoHandler ssoHandler;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_mcheckstepone;
    }

    @Override
    protected void initView() {
        // The null check keeps a second visit to this screen from replacing the shared instance
        // and losing a token already stored in it.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        tv_getcheck = (TextView) findViewById(R.id.tv_getcheck);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_code = (EditText) findViewById(R.id.ed_code);
        view_phone = findViewById(R.id.view_phone);
        view_code = findViewById(R.id.view_code);
        tv_login = (Button) findViewById(R.id.tv_login);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        iv_checked = (ImageView) findViewById(R.id.iv_checked);
        tv_enter = (TextView) findViewById(R.id.tv_enter);
        ll_qqlogin = (LinearLayout) findViewById(R.id.ll_qqlogin);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
    }

    @Override
    protected void setOnClickListener() {
        tv_getcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is captured as final here so the popup callback below requests the
                // code for the number shown at tap time, not whatever is typed later.
                final String phone = ed_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(MCheckStepOneActivity.this,"手机号码不能为空");
                } else if (!CommonUtils.checkMobileNumber(phone)) {
                    ToastUtils.showShort(MCheckStepOneActivity.this,"手机号码格式不正确");
                } else {
                    // The code request waits for this popup: only onSuccess calls getCheckCode,
                    // while onError just toasts and closes it.
                    final PayPopWindow pay = new PayPopWindow(MCheckStepOneActivity.this);
                    pay.setEnterFinishedListner(new PayPopWindow.EnterFinishedListner() {
                        @Override
                        public void onSuccess() {
                            ed_code.requestFocus();
                            // One-shot timer: after 1000 ms it toggles the soft keyboard for the
                            // code field, which just took focus, then cancels itself so its thread
                            // ends.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    //显示软键盘
                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    timer.cancel();
                                }
                            }, 1000);
                            // Sent before the popup is dismissed; the request is asynchronous, so
                            // dismissing does not wait for the reply.
                            getCheckCode(phone);
                            pay.dismiss();
                        }

                        @Override
                        public void onError() {
                            ToastUtils.showShort(MCheckStepOneActivity.this,"验证失败");
                            pay.dismiss();
                        }
                    });

                }

            }
        });
        // The two focus listeners colour the underline views: the focused field's line gets
        // login_tv_color and the other check_tv_color; when a field loses focus both revert to
        // check_tv_color.
        ed_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean haveFocus) {
                if (haveFocus) {
                    view_phone.setBackgroundColor(getResources().getColor(R.color.login_tv_color));
                    view_code.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                } else {
                    view_phone.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                    view_code.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                }
            }
        });
        ed_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean haveFocus) {
                if (haveFocus) {
                    view_code.setBackgroundColor(getResources().getColor(R.color.login_tv_color));
                    view_phone.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                } else {
                    view_code.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                    view_phone.setBackgroundColor(getResources().getColor(R.color.check_tv_color));
                }
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = ed_phone.getText().toString().trim();
                String code = ed_code.getText().toString().trim();
                // Checks run in order agreement, phone, code, so only the first failing one is
                // toasted; the phone format is not rechecked here, unlike in the code request.
                if (flag % 2 == 1) {
                    ToastUtils.showShort(MCheckStepOneActivity.this,"请先同意用户协议");
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(MCheckStepOneActivity.this,"手机号码不能为空");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort(MCheckStepOneActivity.this,"验证吗不能为空");
                } else {
                    login(phone,code);
                }
            }
        });
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MCheckStepOneActivity.this,WebViewActivity.class);
                intent.putExtra("flag","register");
                startActivity(intent);
            }
        });
        iv_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips parity, e.g. 0 to 1 shows icon_uncheck and blocks login, 1 to 2
                // shows icon_checked again.
                flag++;
                if (flag % 2 == 0) {
                    iv_checked.setImageResource(R.drawable.icon_checked);
                } else {
                    iv_checked.setImageResource(R.drawable.icon_uncheck);
                }
            }
        });
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without signing in.
                MCheckStepOneActivity.this.finish();
            }
        });
        ll_qqlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts QQ login only when the shared session is not valid; with a valid session
                // the tap does nothing.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(MCheckStepOneActivity.this, "all", loginListener);
                }
            }
        });
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the WeChat authorization request.
                loginMsgChat();
            }
        });
        ll_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new SsoHandler is made on every tap, replacing any earlier one, so
                // onActivityResult always feeds the latest authorization.
                ssoHandler = new SsoHandler(MCheckStepOneActivity.this);
                ssoHandler.authorize(new MyWeiboAuthListener());
            }
        });

    }

    /**
     * Receives the Weibo authorization; on a valid token it fetches the Weibo profile and hands it
     * to weiboLogin, while cancel and onFailure only log.
     */
    private class MyWeiboAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken mAccessToken) {
            // An invalid session skips the profile call entirely and only logs.
            if (mAccessToken.isSessionValid()) {
                final String accessUId = mAccessToken.getUid();
                Logger.e("33333",mAccessToken.getUid());
                HttpUtils httpUtils = new HttpUtils();
                // Profile lookup against the public Weibo users/show endpoint, authenticated by
                // the token and uid in the query string.
                httpUtils.send(HttpRequest.HttpMethod.GET,
                        "https://api.weibo.com/2/users/show.json?access_token="+mAccessToken.getToken()
                                +"&uid="+mAccessToken.getUid(),
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject person = new JSONObject(responseInfo.result);
                                    // getString throws JSONException when name, avatar_hd or
                                    // gender is absent, which lands in the catch below and shows
                                    // the failure toast instead of logging in.
                                    String name = person.getString("name");
                                    String avatar_hd = person.getString("avatar_hd");
                                    String sex = person.getString("gender");
                                    // Weibo gender is mapped to the backend code: "m" becomes "1",
                                    // "f" becomes "2", and empty or anything else becomes "0".
                                    if (TextUtils.isEmpty(sex)) {
                                        sex = "0";
                                    } else {
                                        if (sex.equals("m")) {
                                            sex = "1";
                                        } else if (sex.equals("f")){
                                            sex = "2";
                                        } else {
                                            sex = "0";
                                        }
                                    }
                                    // Area is sent empty because the Weibo profile fields read
                                    // here carry none.
                                    weiboLogin(accessUId,sex,"",avatar_hd,name);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort(MCheckStepOneActivity.this,"登录失败");
                                }

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        });
            } else {
                Logger.e("1111","22222");
            }
        }

        @Override
        public void cancel() {
            Logger.e("111","1111");

        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            Logger.e("22222","12222222111");
        }
    }

    /**
     * Builds the open-login request for a Weibo user, tagged comefrom "4" and source "2", and
     * routes a successful reply to parseLoginResult with an empty phone.
     */
    private void weiboLogin(String openid, String sex, String area, String headImgUrl, String nickName) {
        OpenLoginGetParams getParams = new OpenLoginGetParams();
        getParams.setOpenId(openid);
        getParams.setComefrom("4");
        getParams.setSex(sex);
        getParams.setArea(area);
        getParams.setHeadImgUrl(headImgUrl);
        getParams.setNickName(nickName);
        getParams.setSource("2");
        // vcode = MD5(MD5(openid) + MD5(sex) + MD5("4") + MD5("2")); area, avatar and nickname are
        // not part of it, and the QQ path differs only in using "2" where this has "4".
        getParams.setVcode(Md5Utils.MD5(Md5Utils.MD5(openid)+Md5Utils.MD5(sex)
                +Md5Utils.MD5("4")+Md5Utils.MD5("2")));
        Api.getInstance(MCheckStepOneActivity.this).openLogin(getParams, new HttpStringResponseHandler<LoginResult>
                (MCheckStepOneActivity.this,LoginResult.class,false,true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                parseLoginResult(result,"");
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
                // Failure text comes straight from the handler and is shown as is.
                ToastUtils.showShort(MCheckStepOneActivity.this,res);
            }
        });
    }

    /**
     * Asks the backend to send an SMS code to an already validated phone and toasts whether the
     * reply's status was "ok".
     */
    private void getCheckCode(String phone) {
        CheckCodeGetParams getParams = new CheckCodeGetParams();
        getParams.setMobile(phone);
        getParams.setSource("2");
        // vcode = MD5(MD5(phone) + MD5("2")), the same MD5-of-MD5s scheme with only the phone and
        // source.
        getParams.setVcode(Md5Utils.MD5(Md5Utils.MD5(phone)+Md5Utils.MD5("2")));
        Api.getInstance(MCheckStepOneActivity.this).getCheckCode(getParams,
                new HttpStringResponseHandler<CheckCodeResult>
                        (MCheckStepOneActivity.this,CheckCodeResult.class,false,true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Any reply whose status is not exactly "ok", or that lacks a status or is not
                    // JSON, ends in the same failure toast.
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(MCheckStepOneActivity.this,"发送成功");
                    } else {
                        ToastUtils.showShort(MCheckStepOneActivity.this,"发送失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(MCheckStepOneActivity.this,"发送失败");
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }


    /**
     * Sends the phone and typed code to the login endpoint; phone is final so the reply handler
     * can pass it on to parseLoginResult and on into the step-two screen.
     */
    private void login(final String phone, String code){
        LoginGetParams getParams = new LoginGetParams();
        getParams.setMobile(phone);
        getParams.setCode(code);
        getParams.setSource("2");
        // vcode = MD5(MD5(phone) + MD5(code) + MD5("2")), so a changed code also changes the
        // vcode.
        getParams.setVcode(Md5Utils.MD5(Md5Utils.MD5(phone)+ Md5Utils.MD5(code)+Md5Utils.MD5("2")));
        Api.getInstance(MCheckStepOneActivity.this).login(getParams,new HttpStringResponseHandler<LoginResult>
                (MCheckStepOneActivity.this,LoginResult.class,false,true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                parseLoginResult(result, phone);
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }

    /**
     * Shared finish step for all login paths: on status "ok" it maps data onto LoginBean with Gson
     * and stores it through UserInfoCache.addCookie before deciding where to go next.
     */
    private void parseLoginResult(String result, String phone) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getString("status").equals("ok")) {
                ToastUtils.showShort(MCheckStepOneActivity.this,"登录成功");
                JSONObject dataObj = obj.getJSONObject("data");
                Gson gson = new Gson();
                LoginBean bean = gson.fromJson(dataObj.toString(), LoginBean.class);
                UserInfoCache.addCookie(bean, MCheckStepOneActivity.this);
                // An empty name or an empty head sends the user to MCheckStepTwoActivity with id,
                // phone, name and head; for QQ and Weibo logins phone is the empty string passed
                // in.
                if (TextUtils.isEmpty(bean.getName()) || TextUtils.isEmpty(bean.getHead())) {
                    Intent intent = new Intent(MCheckStepOneActivity.this, MCheckStepTwoActivity.class);
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("phone", phone);
                    intent.putExtra("name",bean.getName());
                    intent.putExtra("head",bean.getHead());
                    startActivity(intent);
                    // Registered with AppManager only when step two is opened, and the screen is
                    // left running underneath it.
                    AppManager.getAppManager().addActivity(MCheckStepOneActivity.this);
                } else {
                    // A complete profile means nothing more is needed, so the screen simply
                    // closes.
                    finish();
                }
            } else {
                // On a non-ok status the server's msg is toasted; a missing msg throws into the
                // catch and shows the generic failure toast instead.
                String msg = obj.getString("msg");
                ToastUtils.showShort(MCheckStepOneActivity.this,msg);
            }
        } catch (Exception e) {
            ToastUtils.showShort(MCheckStepOneActivity.this,"登录失败");
        }

    }

    @Override
    protected void pause() {
        // Analytics page timing: this screen's name must match the onPageStart call in resume for
        // the page session to pair up.
        MobclickAgent.onPageEnd("MCheckStepOneActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart("MCheckStepOneActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void destroy() {

    }


    /**
     * QQ login callback: stores the returned token and openid in the shared Tencent instance, then
     * requests the QQ profile; the order matters because updateUserInfo needs a valid session.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null reply and an empty JSON object both count as failed logins and never reach
            // doComplete.
            if (null == response) {
                ToastUtils.showShort(MCheckStepOneActivity.this,"登录失败");
                return;
            }
            // The cast assumes the QQ SDK returns a JSONObject; any other type throws
            // ClassCastException here.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                ToastUtils.showShort(MCheckStepOneActivity.this,"登录失败");
                return;
            }
            Logger.e("3333","login complete");
            doComplete((JSONObject)response);
        }

        /**
         * Empty hook that subclasses such as loginListener override; onComplete calls it only
         * after the null and empty checks pass.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showShort(MCheckStepOneActivity.this,"登录失败");
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Copies access_token, expires_in and openid into the shared Tencent instance; a missing key
     * throws and is swallowed, leaving the previous session untouched.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must be non-empty, otherwise nothing is written, so a partial reply
            // never leaves a token without its openid.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
        }
    }

    private void updateUserInfo() {
        // Runs only with a valid session, so if initOpenidAndToken stored nothing the profile is
        // never fetched and the login silently stops.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }
                @Override
                public void onComplete(final Object response) {
                    // The profile reply is handled on the UI thread because it goes on to show
                    // toasts and start the backend login.
                    MCheckStepOneActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = (JSONObject)response;
                            Logger.e("11111",json.toString());
                            try {
                                int ret = json.getInt("ret");

                                // Only ret 0 continues; any other ret ends silently with no toast.
                                if(ret == 0){
                                    String nickname = json.getString("nickname");
                                    String gender = json.getString("gender");
                                    // QQ gender is mapped like Weibo's: "男" becomes "1", "女"
                                    // becomes "2", and empty or anything else becomes "0".
                                    if (TextUtils.isEmpty(gender)) {
                                        gender = "0";
                                    } else {
                                        if (gender.equals("男")) {
                                            gender = "1";
                                        } else if (gender.equals("女")){
                                            gender = "2";
                                        } else {
                                            gender = "0";
                                        }
                                    }
                                    String figureurl_qq_2 = json.getString("figureurl_qq_2");
                                    Logger.e("111",figureurl_qq_2);
                                    String province = json.getString("province");
                                    // The openid is read back from mTencent, where
                                    // initOpenidAndToken stored it, rather than from the profile
                                    // reply.
                                    qqLogin(mTencent.getOpenId(),nickname,gender,figureurl_qq_2,province);
                                }
                            } catch (Exception e) {
                                ToastUtils.showShort(MCheckStepOneActivity.this,"登录失败");

                            }
                        }
                    });

                }

                @Override
                public void onCancel() {

                }
            };
            // mInfo is kept in a field, so each profile request replaces the previous UserInfo.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }
    /**
     * QQ counterpart of weiboLogin: it sends comefrom "2" and source "2" with province as area,
     * and like it passes an empty phone to parseLoginResult.
     */
    protected void qqLogin(String qqopenid, String nickname, String gender, String figureurl_qq_2, String province) {
        OpenLoginGetParams getParams = new OpenLoginGetParams();
        getParams.setOpenId(qqopenid);
        getParams.setComefrom("2");
        getParams.setSex(gender);
        getParams.setArea(province);
        getParams.setHeadImgUrl(figureurl_qq_2);
        getParams.setNickName(nickname);
        getParams.setSource("2");
        // vcode = MD5(MD5(openid) + MD5(gender) + MD5("2") + MD5("2")); the comefrom and the
        // source are both "2", so the same digest appears twice.
        getParams.setVcode(Md5Utils.MD5(Md5Utils.MD5(qqopenid)+Md5Utils.MD5(gender)+
                Md5Utils.MD5("2")+Md5Utils.MD5("2")));
        Api.getInstance(MCheckStepOneActivity.this).openLogin(getParams, new HttpStringResponseHandler<LoginResult>
                (MCheckStepOneActivity.this,LoginResult.class,false,true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                parseLoginResult(result,"");
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
                ToastUtils.showShort(MCheckStepOneActivity.this,res);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login / app bar request codes
        if (requestCode == 11101||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        }
        // Every result is also offered to the Weibo handler once one exists, including results
        // that already went to Tencent above.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Starts WeChat authorization through the shared MyApplication.api with scope snsapi_userinfo;
     * nothing in this class waits for or reads the reply.
     */
    public void loginMsgChat() {
        // The screen is registered with AppManager before the request leaves, the same
        // registration parseLoginResult makes when it opens step two.
        AppManager.getAppManager().addActivity(MCheckStepOneActivity.this);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";//授权
        req.state = "wechat_sdk_gushen";
        MyApplication.api.sendReq(req);
    }
}
