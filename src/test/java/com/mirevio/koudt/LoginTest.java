/*
 * Drives the phone, QQ, WeChat and Weibo logins of the first login screen under Robolectric. Each
 * test checks what the login leaves behind: toasts, CookieTask values, requests on the shared test
 * server and the activity started next. Every test builds a fresh screen through open(), and every
 * tap goes through click(), which drains the main looper so that posted work has run before the
 * assertions. askCode() answers the picture-code popup that must be passed before an SMS is sent,
 * and the SMS code itself is read back from the server for the phone used. QQ and Weibo answers
 * are preset on the SDK classes before the tap that asks for them, while the WeChat answer is
 * delivered by starting WXEntryActivity with a built intent.
 */
package com.mirevio.koudt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.activity.MCheckStepTwoActivity;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.SinaLoginUtils;
import com.mirevio.koudt.view.AuthCodeView;
import com.mirevio.koudt.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** SMS login, QQ, WeChat and Weibo login, with the login screen's error paths. */
public class LoginTest extends AppTest {

    /**
     * mTencent is static and outlives any one screen, so it is nulled before setup() and no test
     * starts with a Tencent instance left over from an earlier one; setup() runs create, start and
     * resume, so the views can be looked up at once.
     */
    private static MCheckStepOneActivity open() {
        MCheckStepOneActivity.mTencent = null;
        return Robolectric.buildActivity(MCheckStepOneActivity.class).setup().get();
    }

    /**
     * The idle() after the click matters: toasts, popups and started activities posted by the
     * click handler exist only after the main looper has run, so without it getLatestPopupWindow
     * or the toast text could still show the previous state.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps "get code" and answers the picture-code popup with the code it shows, or a wrong one. */
    private static void askCode(Activity a, String phone, boolean right) {
        // The phone is typed before tv_getcheck is tapped, because the screen validates the phone
        // before it shows the popup, as the rejection test proves.
        type(a, R.id.ed_phone, phone);
        click(a, R.id.tv_getcheck);
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        View v = pop.getContentView();
        String shown = ((AuthCodeView) v.findViewById(R.id.authcodeview)).getAuthCode();
        // A wrong answer is the shown code plus one, wrapped at 10000 and zero-padded, so it
        // always differs from the shown code: a shown 0427 gives 0428, and a shown 9999 gives
        // 0000. parseInt throws if the shown code is not all digits.
        String typed = right ? shown : String.format("%04d", (Integer.parseInt(shown) + 1) % 10000);
        ((EditText) v.findViewById(R.id.ed_pwd)).setText(typed);
        // Typing the answer alone closes the popup, right or wrong; no submit tap is needed, so
        // the screen must react to the text as it is set.
        assertFalse(pop.isShowing());
    }

    /**
     * Robolectric remembers the last PopupWindow shown in the application, which here is the
     * picture-code popup that tv_getcheck just opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A null id cookie means nobody is logged in, which is how the failing paths below prove that
     * no login happened.
     */
    private static String cookie(String key) {
        return CookieTask.getCookie(key, RuntimeEnvironment.getApplication());
    }

    @Test
    public void smsLoginSavesUserAndOpensStepTwo() {
        MCheckStepOneActivity a = open();
        askCode(a, "13800000004", true);
        // The send-success toast marks the point where the server has issued a code for this
        // phone; reading smsCode earlier could find nothing.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String sms = server.smsCode("13800000004");
        type(a, R.id.ed_code, sms);
        click(a, R.id.tv_login);
        // The id cookie is written only after the server accepts the SMS code; the server knows
        // this phone as user 4, whose name is checked next.
        waitFor(() -> "4".equals(cookie("id")));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("路人甲", cookie("name"));
        // A successful phone login does not finish the screen but starts step two, passing id,
        // phone and name as extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MCheckStepTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("id"));
        assertEquals("13800000004", next.getStringExtra("phone"));
        assertEquals("路人甲", next.getStringExtra("name"));
    }

    @Test
    public void qqLoginCreatesUserAndCloses() throws Exception {
        MCheckStepOneActivity a = open();
        click(a, R.id.ll_qqlogin);
        // With nothing preset, the first QQ tap fails at once and only shows the failure toast.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // The token and the user info are preset before the second tap, so that tap's login and
        // user-info calls get these answers.
        Tencent.presetLogin(new JSONObject("{access_token:'qtok',expires_in:'7776000',openid:'qq-t3-1'}"));
        UserInfo.presetAnswer(new JSONObject("{ret:0,nickname:'Q友',gender:'女',"
                + "figureurl_qq_2:'http://www.gifapp.example/pics/q.jpg',province:'广东'}"));
        click(a, R.id.ll_qqlogin);
        // The QQ login posts openid, nickname, gender and province to the openlogin endpoint, with
        // comefrom=2 on this path; the server creates the user and returns the id stored in the
        // cookie.
        waitFor(() -> cookie("id") != null);
        assertEquals("Q友", cookie("name"));
        assertEquals("女", server.user(cookie("id")).get("sex").getAsString());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/api/V1.1/openlogin.php openId=qq-t3-1&")
                && r.contains("comefrom=2") && r.contains("area=广东")));
        // After a third-party login the screen finishes itself instead of opening step two.
        assertTrue(a.isFinishing());
    }

    @Test
    public void weChatLoginAsksWeChatAndTakesTheAuthCodeUpToHttps() {
        MCheckStepOneActivity a = open();
        click(a, R.id.ll_weixin);
        // no WeChat on this device: the real SDK declines the auth request, the login screen stays
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // WeChat's answer as its app delivers it to wxapi.WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK with a code is the successful case; the entry activity then exchanges the code
        // for a token.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-t3";
        Bundle b = new Bundle();
        // toBundle packs the response in the SDK's own layout, so the entry activity can parse it
        // back from its starting intent.
        resp.toBundle(b);
        // Next to the packed response, the intent carries the sender package, the token key, the
        // command type and the checksum that the SDK reads from an incoming message.
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", 1)
                // the SDK's own checksum of (content, sdk version, sender package)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        // Only building the activity with this intent is needed to deliver the answer; nothing
        // inside it is tapped.
        Robolectric.buildActivity(WXEntryActivity.class, i).setup();
        // the code goes to api.weixin.qq.com over HTTPS, which is refused here
        waitFor(() -> ShadowLog.getLogsForTag("weixinlogin").stream().anyMatch(l -> l.msg.contains("onResp  onFailure")));
        // Because the token exchange fails, no user is stored.
        assertNull(cookie("id"));
    }

    @Test
    public void weiboLoginAndSinaLoginUtilsKeepValidTokensOnly() {
        MCheckStepOneActivity a = open();
        // The fourth token argument is empty here; a valid token makes the Weibo tap log its uid
        // under tag 33333.
        SsoHandler.presetToken(new Oauth2AccessToken("wtok", "3600", "wb-t3-1", ""));
        click(a, R.id.ll_sina);
        // a valid token: the app asks api.weibo.com for the user (HTTPS, refused here)
        assertTrue(ShadowLog.getLogsForTag("33333").stream().anyMatch(l -> l.msg.equals("wb-t3-1")));
        SsoHandler.presetToken(new Oauth2AccessToken("wtok2", "3600", "wb-t3-2", "13900000321"));
        // SinaLoginUtils is driven directly, so that the token handling is checked apart from the
        // login screen.
        new SinaLoginUtils().login(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // The SDK's shared preferences file is where a valid token ends up: the uid and the access
        // token from this call.
        SharedPreferences kept = a.getSharedPreferences("com_weibo_sdk_android", 0);
        assertEquals("wb-t3-2", kept.getString("uid", null));
        assertEquals("wtok2", kept.getString("access_token", null));
        // An expiry of -60 seconds puts the token's end time in the past, so it is invalid: the
        // failure toast shows, and the stored access token from the previous call stays in place.
        SsoHandler.presetToken(new Oauth2AccessToken("wtok3", "-60", "wb-t3-3", ""));
        new SinaLoginUtils().login(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals("wtok2", kept.getString("access_token", null));
    }

    @Test
    public void loginScreenRejectsBadPhoneWrongPictureCodeAndUncheckedAgreement() {
        MCheckStepOneActivity a = open();
        click(a, R.id.tv_getcheck);
        // With no phone typed, tv_getcheck refuses at once and no popup opens.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // A ten-digit number starting with 2 fails the format check, again before any popup.
        type(a, R.id.ed_phone, "2380000000");
        click(a, R.id.tv_getcheck);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        askCode(a, "13900000311", false);
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        // a refreshed picture code replaces the old one
        click(a, R.id.tv_getcheck);
        View pop = popup().getContentView();
        AuthCodeView code = pop.findViewById(R.id.authcodeview);
        String old = code.getAuthCode();
        // iv_new draws a fresh random code, which could repeat the old one, so the loop clicks
        // until the shown code really changes.
        while (old.equals(code.getAuthCode())) {
            pop.findViewById(R.id.iv_new).performClick();
        }
        ((EditText) pop.findViewById(R.id.ed_pwd)).setText(old);
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_code, "1234");
        // The agreement box starts checked, since the SMS login above succeeded without touching
        // it; this tap unchecks it, so login is refused before the code is checked.
        click(a, R.id.iv_checked);
        click(a, R.id.tv_login);
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOrMissingSmsCodeIsNotLoggedIn() {
        MCheckStepOneActivity a = open();
        type(a, R.id.ed_phone, "13900000312");
        // A phone with no SMS code is refused before any code is requested.
        click(a, R.id.tv_login);
        assertEquals("验证吗不能为空", ShadowToast.getTextOfLatestToast());
        askCode(a, "13900000312", true);
        waitFor(() -> server.smsCode("13900000312") != null);
        String sms = server.smsCode("13900000312");
        // The answer is 0001 if the real code is 0000 and 0000 otherwise, so it is always wrong.
        type(a, R.id.ed_code, sms.equals("0000") ? "0001" : "0000");
        click(a, R.id.tv_login);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code writes no id cookie, starts nothing and keeps the screen open for
        // another try.
        assertNull(cookie("id"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
