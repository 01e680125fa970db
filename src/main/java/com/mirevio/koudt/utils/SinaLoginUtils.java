/*
 * Runs Weibo single sign-on authorization for an activity and saves the returned access token when
 * it is valid. login installs the SDK with the app key, redirect URL and the comma-separated
 * SWB_SCOPE permissions before creating the SsoHandler, and the listener reports the result with a
 * toast.
 */
package com.mirevio.koudt.utils;

import android.app.Activity;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SinaLoginUtils {
    /**
     * 权限，以逗号分隔
     */
    public final String SWB_SCOPE = "email," + "direct_messages_read,direct_messages_write,"

            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"

            + "follow_app_official_microblog," + "invitation_write";
    public void login(final Activity context){
        AuthInfo authInfo=new AuthInfo(context, "YOUR_SINA_APP_KEY", "http://www.app.example",SWB_SCOPE);
        WbSdk.install(context,authInfo);
       SsoHandler ssoHandler=new SsoHandler(context);
       ssoHandler.authorize(new WbAuthListener() {
           @Override
           public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
               // Only a session-valid token is written through AccessTokenKeeper; an invalid one
               // just shows the failure toast.
               if(oauth2AccessToken.isSessionValid()){
                   AccessTokenKeeper.writeAccessToken(context,oauth2AccessToken);
                   Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
               }else{
                   Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
               }

           }

           // Cancellation and connection failure are ignored: no toast appears and nothing is
           // stored.
           @Override
           public void cancel() {

           }

           @Override
           public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

           }
       });
    }

}
