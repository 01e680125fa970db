/*
 * Receives the result of a WeChat authorization request and turns it into an app login through a
 * chain of asynchronous calls. The authorization code is exchanged for tokens, the refresh token
 * is used to get a current access token, that token is checked, and the user profile is fetched.
 * The profile is then sent to the app's own open-login endpoint. Each step starts from the
 * previous step's success callback, so the order is fixed. JSON parse failures close the activity
 * with a failure toast, while network failures in the WeChat steps are only logged. A successful
 * login stores the user and either closes the tracked activities or opens the profile completion
 * screen.
 */
package com.mirevio.koudt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.mirevio.koudt.activity.MCheckStepTwoActivity;
import com.mirevio.koudt.bean.LoginBean;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.LoginResult;
import com.mirevio.koudt.provider.req.OpenLoginGetParams;
import com.mirevio.koudt.utils.AppManager;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.UserInfoCache;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created before handleIntent so that an incoming WeChat response in the
        // launching intent is dispatched to onResp on this object.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // No request types are handled; every incoming request falls through to default.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any code other than success, such as a cancel or a denial, closes the activity with no
        // message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Assumes a successful response is an authorization response; the code is the only
                // value taken from it for the next step.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                String code = resp.code;
                String openId = resp.openId;
                // 用授权 code 换取 access_token
                HttpUtils httpUtils = new HttpUtils();
                // The token exchange response is expected to hold access_token, refresh_token and
                // openid, and its raw text goes to parseToken.
                httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code", new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Logger.e("weixinlogin", "   onResp  onFailure" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Logger.e("weixinlogin", " onResp  onSuccess");
                        parseToken(responseInfo.result);
                    }
                });
                break;
            default:
                finish();
                break;
        }
    }

    protected void parseToken(String result) {
        try {
            // A WeChat error body has no access_token, so getString throws JSONException and the
            // catch below reports the failure.
            JSONObject json = new JSONObject(result);
            String token = json.getString("access_token");
            String refresh_token = json.getString("refresh_token");
            String openId = json.getString("openid");
            HttpUtils httpUtils = new HttpUtils();
            // Only refresh_token is sent on. The refreshed response is parsed in refreshToken, so
            // the access token and openid used later come from it and not from the first exchange.
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&" + "refresh_token=" + refresh_token, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    Logger.e("weixinlogin", " parseToken  onFailure" + s);

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Logger.e("weixinlogin", " parseToken  onSuccess");
                    refreshToken(responseInfo.result);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    protected void refreshToken(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Declared final because the callback below captures them and passes them on to
            // authise.
            final String accessToken = jsonObject.getString("access_token");
            String refreshToken = jsonObject.getString("refresh_token");
            final String openid = jsonObject.getString("openid");

            // 校验 access_token 是否有效
            HttpUtils httpUtils = new HttpUtils();
            // The check response carries an errmsg field that authise compares against "ok".
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openid, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    Logger.e("weixinlogin", " refreshToken  onSuccess" + s);

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Logger.e("weixinlogin", " refreshToken  onSuccess" + responseInfo.result);
                    authise(responseInfo.result, accessToken, openid);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    protected void authise(String result, String access_token, final String openid) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String errmsg = jsonObject.getString("errmsg");
            // Anything other than exactly "ok" ends the login here, before any user info is
            // fetched.
            if (!errmsg.equals("ok")) {
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // 获取用户信息
            HttpUtils httpUtils = new HttpUtils();
            // openid is carried through to weixinLogin because it becomes the open id of the app
            // login request.
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    Logger.e("weixinlogin", " authise  onSuccess" + s);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Logger.e("weixinlogin", " authise  onSuccess" + responseInfo.result);
                    weixinLogin(responseInfo.result, openid);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void weixinLogin(String result, String openid) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // All four fields are required; if one is missing the lookup throws and the broad
            // catch below handles it.
            String nickname = jsonObject.getString("nickname");
            String headimgurl = jsonObject.getString("headimgurl");
            String sex = jsonObject.getString("sex");
            String province = jsonObject.getString("province");

            OpenLoginGetParams params = new OpenLoginGetParams();
            params.setOpenId(openid);
            // comefrom "3" and source "2" are also hashed into vcode, so changing either value
            // means changing the matching literal in the vcode line.
            params.setComefrom("3");
            params.setSex(sex);
            params.setArea(province);
            params.setHeadImgUrl(headimgurl);
            params.setNickName(nickname);
            params.setSource("2");
            // vcode is MD5 applied to the MD5s of openid, sex, "3" and "2" joined in that order;
            // for sex "1" the input is MD5(openid)+MD5("1")+MD5("3")+MD5("2").
            params.setVcode(Md5Utils.MD5(Md5Utils.MD5(openid) + Md5Utils.MD5(sex) + Md5Utils.MD5("3") + Md5Utils.MD5("2")));
            // onSuccessWithNoparse hands the unparsed response text to parseLoginResult, with an
            // empty phone because this path supplies none.
            Api.getInstance(WXEntryActivity.this).openLogin(params, new HttpStringResponseHandler<LoginResult>(WXEntryActivity.this, LoginResult.class, false, true) {
                @Override
                public void onSuccessWithNoparse(String rsp) {
                    super.onSuccessWithNoparse(rsp);
                    parseLoginResult(rsp, "");
                }

                @Override
                public void onFaile(String rsp) {
                    super.onFaile(rsp);
                    // Shows the failure text from the server but leaves the activity open.
                    Toast.makeText(WXEntryActivity.this, rsp, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, and handleIntent dispatches it
        // again when this activity is reused instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void parseLoginResult(String result, String phone) {
        try {
            JSONObject obj = new JSONObject(result);
            // A status other than "ok" shows the server's msg and closes all tracked activities.
            if (obj.getString("status").equals("ok")) {
                Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                JSONObject objData = obj.getJSONObject("data");
                Gson gson = new Gson();
                // The data object is turned back into a string so Gson can map it onto LoginBean.
                LoginBean loginBean = gson.fromJson(objData.toString(), LoginBean.class);
                //把登录信息保存
                UserInfoCache.addCookie(loginBean, WXEntryActivity.this);
                //有名字和头像则直接关闭所有页面，否则去完善资料
                if (!TextUtil.isEmpty(loginBean.getName()) && !TextUtil.isEmpty(loginBean.getHead())) {
                    // Registering this activity first makes finishAllActivity close it along with
                    // the others.
                    AppManager.getAppManager().addActivity(WXEntryActivity.this);
                    AppManager.getAppManager().finishAllActivity();
                } else {
                    // Reached when the name or the head is missing. The id and the current name
                    // and head go to the completion screen, and phone is always "" from this
                    // caller.
                    Intent infoIntent = new Intent(WXEntryActivity.this, MCheckStepTwoActivity.class);
                    infoIntent.putExtra("id", loginBean.getId());
                    infoIntent.putExtra("phone", phone);
                    infoIntent.putExtra("name", loginBean.getName());
                    infoIntent.putExtra("head", loginBean.getHead());
                    startActivity(infoIntent);
                    // Registered but not finished, so it stays beneath the completion screen until
                    // AppManager closes all tracked activities.
                    AppManager.getAppManager().addActivity(WXEntryActivity.this);
                }

            } else {
                String message = obj.getString("msg");
                Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
                AppManager.getAppManager().addActivity(WXEntryActivity.this);
                AppManager.getAppManager().finishAllActivity();
            }
        } catch (Exception e) {
            // Covers a missing status, data or msg field and any Gson mapping error.
            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
