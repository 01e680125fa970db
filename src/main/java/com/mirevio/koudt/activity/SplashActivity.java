/*
 * Splash screen that shows a previously downloaded splash image if one was saved. When a network
 * is available it also starts a fresh download in the background, and after a two-second delay it
 * opens MainActivity and finishes itself.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.mirevio.koudt.R;
import com.mirevio.koudt.bean.SplashBean;
import com.mirevio.koudt.splash.Constants;
import com.mirevio.koudt.splash.NetWorkUtils;
import com.mirevio.koudt.splash.SerializableUtils;
import com.mirevio.koudt.splash.SplashDownLoadService;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends BaseActivity {
    private ImageView iv_splash;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        try {
            SplashBean bean = (SplashBean) SerializableUtils.readObject(
                    SerializableUtils.getSerializableFile(Constants.SPLASH_PATH, Constants.SPLASH_FILE_NAME));
            // The serialized SplashBean records where the image was saved. The bitmap is shown
            // only when that file still exists; otherwise the layout's default image stays.
            if (bean != null && bean.savePath != null && new File(bean.savePath).exists()) {
                iv_splash.setImageBitmap(BitmapFactory.decodeFile(bean.savePath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (NetWorkUtils.isNetWorkAvailable(this)) {
            SplashDownLoadService.startDownLoadSplashImage(this, Constants.DOWNLOAD_SPLASH);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calling finish removes the splash from the back stack, so pressing Back in
                // MainActivity does not return here.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }

    @Override
    protected void setOnClickListener() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }
}
