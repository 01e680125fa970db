/*
 * Wraps each server endpoint as one method that copies fields from a params object into a form
 * POST built with OkHttpUtils and passes the given HttpStringResponseHandler as the callback for
 * the reply. Every request carries the same source and vcode fields after its own fields.
 * updateHead is the only one sending a file, so it builds a multipart request from a map plus a
 * file part. The class holds no state apart from its single shared instance, so any thread may
 * call any method in any order once getInstance has returned.
 */
package com.mirevio.koudt.provider;

import android.content.Context;

import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.BrowsesResult;
import com.mirevio.koudt.provider.rep.CheckCodeResult;
import com.mirevio.koudt.provider.rep.CollectionResult;
import com.mirevio.koudt.provider.rep.CommentResult;
import com.mirevio.koudt.provider.rep.CommentsResult;
import com.mirevio.koudt.provider.rep.FavorResult;
import com.mirevio.koudt.provider.rep.GetUserInfoResult;
import com.mirevio.koudt.provider.rep.GifListResult;
import com.mirevio.koudt.provider.rep.HomeListResult;
import com.mirevio.koudt.provider.rep.LoginResult;
import com.mirevio.koudt.provider.rep.ReportResult;
import com.mirevio.koudt.provider.rep.SetNickNameResult;
import com.mirevio.koudt.provider.rep.SetUserInfoResult;
import com.mirevio.koudt.provider.rep.ShareResult;
import com.mirevio.koudt.provider.rep.SplashResult;
import com.mirevio.koudt.provider.rep.UpdateHeadResult;
import com.mirevio.koudt.provider.req.BrowsesGetParams;
import com.mirevio.koudt.provider.req.CheckCodeGetParams;
import com.mirevio.koudt.provider.req.CollectionGetParams;
import com.mirevio.koudt.provider.req.CommentGetParams;
import com.mirevio.koudt.provider.req.FavorCommentGetParams;
import com.mirevio.koudt.provider.req.FavorGetParams;
import com.mirevio.koudt.provider.req.GetCommentsGetParams;
import com.mirevio.koudt.provider.req.GetUserInfoGetParams;
import com.mirevio.koudt.provider.req.GifListGetParams;
import com.mirevio.koudt.provider.req.HomeGetParams;
import com.mirevio.koudt.provider.req.LoginGetParams;
import com.mirevio.koudt.provider.req.OpenLoginGetParams;
import com.mirevio.koudt.provider.req.ReportGetParams;
import com.mirevio.koudt.provider.req.SetNickNameGetParams;
import com.mirevio.koudt.provider.req.SetUserInfoGetParams;
import com.mirevio.koudt.provider.req.ShareGetParams;
import com.mirevio.koudt.provider.req.SplashGetParams;
import com.mirevio.koudt.provider.req.UpdateHeadGetParams;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求接口
 */

public class Api {
    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference to an instance whose construction has not finished.
     */
    private volatile static Api instance;
    private Api(Context mContext) {

    }
    /**
     * Only the context passed on the very first call reaches the constructor; later calls return
     * the existing instance whatever context they pass.
     */
    public static Api getInstance(Context mContext) {
        //加入双重校验锁
        if (instance == null) {
            // The lock is taken only while no instance exists, so calls after creation read the
            // field without synchronizing.
            synchronized (Api.class) {
                // Second check: another thread may have created the instance while this one waited
                // for the lock, and skipping it would build a second instance.
                if (instance == null) {
                    instance = new Api(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * 获取启动页
     */
    public void getSplash(SplashGetParams postParams, HttpStringResponseHandler<SplashResult> handler) {
        // Sends only the two common fields, source and vcode, with no user or content fields.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/getStart.php")
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 获取验证码
     */
    public void getCheckCode(CheckCodeGetParams postParams, HttpStringResponseHandler<CheckCodeResult> handler) {
        // Sends the mobile number alone with the common fields; login later posts the same mobile
        // field together with a code field.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/getCheckCode.php")
                .addParams("mobile", postParams.getMobile())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 登录
     */
    public void login(LoginGetParams postParams, HttpStringResponseHandler<LoginResult> handler) {
        // Posts mobile and code; the reply is parsed as LoginResult, the same type openLogin uses,
        // so callers can treat both login paths alike.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/login.php")
                .addParams("mobile", postParams.getMobile())
                .addParams("code", postParams.getCode())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 设置昵称
     */
    public void setNickname(SetNickNameGetParams postParams, HttpStringResponseHandler<SetNickNameResult> handler) {
        // userId names the account whose nickName is changed; both values are sent exactly as the
        // params object holds them.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/setNickName.php")
                .addParams("userId", postParams.getUserId())
                .addParams("nickName", postParams.getNickName())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 设置头像
     */
    public void updateHead(UpdateHeadGetParams postParams, HttpStringResponseHandler<UpdateHeadResult> hanlder) {
        // The text fields go into a map passed through params() so they share one multipart
        // request with the file part added by addFile.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId",postParams.getUserId());
        params.put("type",postParams.getType());
        params.put("source",postParams.getSource());
        params.put("vcode",postParams.getVcode());

        // getPicValue must return a non-null File, or this line throws before any request is
        // built.
        String path = postParams.getPicValue().getAbsolutePath();
        // The upload name is everything after the last '/', e.g. "/sdcard/pics/me.gif" gives
        // "me.gif"; with no '/' lastIndexOf returns -1, so the whole path is used.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        // The file travels as the part named "picValue" under the derived name, next to the
        // userId, type, source and vcode text fields.
        OkHttpUtils.post()
                .addFile("picValue", name, postParams.getPicValue())
                .url("http://www.gifapp.example/api/V1.1/uploadPic.php")
                .params(params)
                .build()
                .execute(hanlder);

    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(GetUserInfoGetParams postParams, HttpStringResponseHandler<GetUserInfoResult> handler) {
        // Only userId identifies whose profile is fetched; the reply is parsed as
        // GetUserInfoResult.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/getUserInfo.php")
                .addParams("userId", postParams.getUserId())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(SetUserInfoGetParams postParams, HttpStringResponseHandler<SetUserInfoResult> handler) {
        // All four profile fields (sex, area, birthday, sign) are sent on every call, so a caller
        // updating one must still fill the others with the values it wants kept.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/setUserInfo.php")
                .addParams("userId", postParams.getUserId())
                .addParams("sex", postParams.getSex())
                .addParams("area", postParams.getArea())
                .addParams("birthday", postParams.getBirthday())
                .addParams("sign", postParams.getSign())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 获取用户gif列表
     */
    public void getGifList(GifListGetParams postParams, HttpStringResponseHandler<GifListResult> handler) {
        // type and lastId are passed through unchanged; the caller supplies lastId for each
        // further page, as nothing here tracks the previous reply.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/getGifList.php")
                .addParams("userId", postParams.getUserId())
                .addParams("type", postParams.getType())
                .addParams("lastId", postParams.getLastId())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 点赞或取消点赞
     */
    public void favor(FavorGetParams postParams, HttpStringResponseHandler<FavorResult> handler) {
        // The request names no direction, only userId and feedId, so whether it likes or unlikes
        // depends on the server's current state for that pair.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/favor.php")
                .addParams("userId", postParams.getUserId())
                .addParams("feedId", postParams.getFeedId())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 首页List
     */
    public void getHomeList(HomeGetParams postParams, HttpStringResponseHandler<HomeListResult> handler) {
        // Sends the same fields as getGifList (userId, type, lastId) to a different endpoint and
        // parses the reply as HomeListResult.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/getHome.php")
                .addParams("userId", postParams.getUserId())
                .addParams("type", postParams.getType())
                .addParams("lastId", postParams.getLastId())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 收藏
     */
    public void collection (CollectionGetParams postParams, HttpStringResponseHandler<CollectionResult> handler) {
        // Like favor, it sends only userId and feedId, with no flag choosing add or remove.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/collection.php")
                .addParams("userId", postParams.getUserId())
                .addParams("feedId", postParams.getFeedId())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 举报feed
     */
    public void report (ReportGetParams postParams, HttpStringResponseHandler<ReportResult> handler) {
        // The reported item is named by pictureId rather than feedId, together with a location
        // value.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/report.php")
                .addParams("userId", postParams.getUserId())
                .addParams("pictureId", postParams.getPictureId())
                .addParams("location", postParams.getLocation())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 第三方登录
     */
    public void openLogin (OpenLoginGetParams postParams, HttpStringResponseHandler<LoginResult> handler) {
        // Posts the profile data from the outside account (openId, sex, nickName, headImgUrl,
        // area, comefrom) and parses the reply as LoginResult.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/openlogin.php")
                .addParams("openId", postParams.getOpenId())
                .addParams("sex", postParams.getSex())
                .addParams("nickName", postParams.getNickName())
                .addParams("headImgUrl", postParams.getHeadImgUrl())
                .addParams("area", postParams.getArea())
                .addParams("comefrom", postParams.getComefrom())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 获取评论列表
     */
    public void getComments (GetCommentsGetParams postParams, HttpStringResponseHandler<CommentsResult> handler) {
        // No paging field is sent, so each call asks for the comments of the feed in one reply.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/getComments.php")
                .addParams("userId", postParams.getUserId())
                .addParams("feedId", postParams.getFeedId())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 评论
     */
    public void  comment (CommentGetParams postParams, HttpStringResponseHandler<CommentResult> handler) {
        // commentid and type go out as given; the text itself travels in the info field.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/comment.php")
                .addParams("userId", postParams.getUserId())
                .addParams("commentid", postParams.getCommentid())
                .addParams("type", postParams.getType())
                .addParams("info", postParams.getInfo())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 分享
     */
    public void  share (ShareGetParams postParams, HttpStringResponseHandler<ShareResult> handler) {
        // way is sent as given with the feed and user ids.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/share.php")
                .addParams("userId", postParams.getUserId())
                .addParams("feedId", postParams.getFeedId())
                .addParams("way", postParams.getWay())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 点赞评论
     */
    public void favorComment (FavorCommentGetParams postParams, HttpStringResponseHandler<FavorResult> handler) {
        // The comment is named by the plain "id" field, and the reply reuses FavorResult, the type
        // favor also uses.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/favorCmt.php")
                .addParams("userId", postParams.getUserId())
                .addParams("id", postParams.getId())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

    /**
     * 提交浏览记录
     */
    public void browses (BrowsesGetParams postParams, HttpStringResponseHandler<BrowsesResult> handler) {
        // addParams takes strings, so the list field is one string value that the caller must have
        // encoded before calling.
        OkHttpUtils.post()
                .url("http://www.gifapp.example/api/V1.1/browses.php")
                .addParams("userId", postParams.getUserId())
                .addParams("list", postParams.getList())
                .addParams("source", postParams.getSource())
                .addParams("vcode", postParams.getVcode())
                .build()
                .execute(handler);
    }

}
