// Stand-in for the Umeng share SDK (com.umeng.socialize): base of the WeChat answer page; the page handles the answer itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
