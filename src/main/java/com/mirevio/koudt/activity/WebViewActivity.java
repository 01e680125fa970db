/*
 * Shows one of two bundled HTML pages in a WebView, chosen by the launching intent's "flag" extra,
 * under a top bar whose left button closes the screen. initView configures the view and calls
 * setWebviewData, which loads the asset page and installs a WebViewClient. Network images stay
 * blocked until that client reports the page finished. Back presses step through the WebView's
 * history before leaving, and onDestroy tears the WebView down before the activity itself.
 */
package com.mirevio.koudt.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.view.TopView;

import java.util.List;

public class WebViewActivity extends BaseActivity {
    /**
     * Used as the page name in both the analytics start and end calls, so both must see the same
     * value.
     */
    private String TAG = "WebViewActivity";
    private WebView webview;
    /**
     * Shared with HelloWebViewClient, which turns image blocking off through this same settings
     * object once loading ends.
     */
    private WebSettings seting;
    private TopView topview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        webview = (WebView) findViewById(R.id.webview);
        topview = (TopView) findViewById(R.id.topview);
        seting = webview.getSettings();
        // Network images are held back during the first layout and released in onPageFinished.
        seting.setBlockNetworkImage(true);
        webview.getSettings().setSupportZoom(false);//是否支持缩放
        webview.getSettings().setBuiltInZoomControls(true);//设置原生的缩放控件
        webview.getSettings().setUseWideViewPort(true);//设置自动适应手机屏幕
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应屏幕
        webview.getSettings().setLoadWithOverviewMode(true);//设置自动适应手机屏幕
        // The intent must carry a "flag" extra. "register" selects the license page with a text
        // title; any other value selects the about page, with the logo in place of the title.
        // setWebviewData runs after the settings above, so zoom support ends up enabled.
        if (getIntent().getStringExtra("flag").equals("register")) {
            setWebviewData("file:///android_asset/KDT_ls.html");
            topview.getTv_title_center().setText("\"口袋图\"软件许可及服务协议");
        } else {
            setWebviewData("file:///android_asset/KDT_About.html");
            topview.getIv_center().setVisibility(View.VISIBLE);
            topview.getIv_center().setImageResource(R.drawable.logo);
            topview.getTv_title_center().setVisibility(View.GONE);
        }
    }

    @Override
    protected void setOnClickListener() {
        topview.setClickListner(new TopView.ClickListner() {
            @Override
            public void leftClick() {
                WebViewActivity.this.finish();
            }

            @Override
            public void rightImageClick() {

            }
        });
    }


    @Override
    public void destroy() {

    }

    @Override
    protected void pause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {

        if (webview != null) {
            // Loading an empty document first stops the current page before its history is
            // cleared.
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory();
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    /**
     * Errors from loading or configuring are printed and otherwise ignored, leaving the WebView as
     * initView set it.
     */
    private void setWebviewData(String url) {
        try {
            webview.loadUrl(url);
            seting = webview.getSettings();
            seting.setJavaScriptEnabled(true);
            seting.setSupportZoom(true);
            seting.setUseWideViewPort(true);
            seting.setBuiltInZoomControls(true);
            seting.setDisplayZoomControls(false);
            seting.setDefaultFontSize(18);
            seting.setUseWideViewPort(true);
            seting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            seting.setLoadWithOverviewMode(true);
            seting.setDomStorageEnabled(true); // 开启 DOM storage API 功能
            String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
            seting.setDatabasePath(cacheDirPath);
            seting.setAppCacheEnabled(true);
            webview.requestFocus();
            // Installing this client is what makes onPageFinished release the blocked images.
            webview.setWebViewClient(new HelloWebViewClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets every link load inside this WebView.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            seting.setBlockNetworkImage(false);
        }

    }

    /**
     * Returns the class name of the top activity of the most recent running task, or null when the
     * task list is null; the package name is read but not returned.
     */
    public String getTopActivity(Context context) {
        String packageName = null;
        String className = null;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null) {
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            packageName = cn.getPackageName();
            className = cn.getClassName();
        }

        return className;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back goes to the previous page. With none left, the key
        // falls through to normal handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
