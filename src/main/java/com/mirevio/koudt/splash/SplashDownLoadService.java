/*
 * Fetches the current splash ad in an IntentService, downloads its image when the local copy is
 * missing or differs, then serializes the ad record to disk. startDownLoadSplashImage queues an
 * intent, and onHandleIntent runs getAdv only for the DOWNLOAD_SPLASH extra. getAdv parses the raw
 * response into advteriseBean and reads the cached record through getSplashLocal. isNeedDownLoad
 * then compares the two by file name. startDownLoadSplash writes the record only when the download
 * callback reports exactly one saved path, so advteriseBean must be set before a download starts.
 */
package com.mirevio.koudt.splash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mirevio.koudt.bean.SplashBean;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.SplashResult;
import com.mirevio.koudt.provider.req.SplashGetParams;
import com.mirevio.koudt.utils.FileUriPermissionCompat;
import com.mirevio.koudt.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 类描述：  闪屏页面数据获取  图片下载
 */
public class SplashDownLoadService extends IntentService {

    /**
     * Every read and write of the cached record in this class uses this field rather than
     * Constants.SPLASH_FILE_NAME, which holds the same text.
     */
    private final static String SPLASH_FILE_NAME   = "splash.srr";

    public SplashDownLoadService() {
        super("SplashDownLoad");
    }

    /**
     * Ad built from the newest response; the download callback fills its savePath and writes it to
     * the record file.
     */
    private SplashBean advteriseBean;

    /**
     * Any extra value may be passed, but only Constants.DOWNLOAD_SPLASH leads to a fetch.
     */
    public static void startDownLoadSplashImage(Context context,String extra){
        Intent intent =  new Intent(context, SplashDownLoadService.class);
        intent.putExtra(Constants.EXTRA_DOWNLOAD,extra);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent != null){
            // A non-null extra other than DOWNLOAD_SPLASH does nothing.
            if(intent.getStringExtra(Constants.EXTRA_DOWNLOAD).equals(Constants.DOWNLOAD_SPLASH)){
                getAdv();
            }
        }
    }

    /**
     * 获取广告页面广告 （写入本地  或直接读取本地的广告 接口）
     */
    private void getAdv() {
        // Request params are a source of "2" and a vcode made by applying Md5Utils.MD5 twice to
        // that same string.
        SplashGetParams paramsget = new SplashGetParams();
        paramsget.setSource("2");
        paramsget.setVcode(Md5Utils.MD5(Md5Utils.MD5("2")));
        // The handler gets SplashResult and two false flags; success is handled in
        // onSuccessWithNoparse, which parses the raw string with JSONObject.
        Api.getInstance(this).getSplash(paramsget,new HttpStringResponseHandler<SplashResult>(this,  SplashResult.class,false,false) {

            @Override
            public void onSuccessWithNoparse(String res) {
                super.onSuccessWithNoparse(res);
                JSONObject object;
                // Only an "ok" status goes on; a missing key or parse error is logged below, and
                // nothing is saved.
                try {
                    object = new JSONObject(res);
                    if(object.getString("status").equals("ok")){
                        JSONObject objdata = object.getJSONObject("data");
                        String id = objdata.getString("id");
                        String pic = objdata.getString("pic");
                        String linkurl = objdata.getString("linkurl");
                        String time = objdata.getString("time");
                        advteriseBean = new SplashBean();
                        advteriseBean.setId(id);
                        // The server sends a relative picture path; a fixed host is prefixed so
                        // the stored pic is a full download URL, whose file name isNeedDownLoad
                        // later compares.
                        advteriseBean.setPic("http://www.splash-host.example/"+pic);
                        advteriseBean.setLinkurl(linkurl);
                        advteriseBean.setTime(time);

                        // A null record (none cached, or a read that threw IOException) always
                        // triggers a download; otherwise isNeedDownLoad decides.
                        SplashBean splashLocal = getSplashLocal();
                        if(advteriseBean != null){
                            if(splashLocal == null){
                                Log.d("SplashDemo","splashLocal 为空导致下载");
                                startDownLoadSplash(Constants.SPLASH_PATH,advteriseBean.getPic());
                            }else{
                                if(isNeedDownLoad(splashLocal.savePath,advteriseBean.getPic())){
                                    Log.d("SplashDemo", "isNeedDownLoad 导致下载");
                                    startDownLoadSplash(Constants.SPLASH_PATH,advteriseBean.getPic());
                                }

                            }
                        }else{
                            if(splashLocal != null){
                                File serializableFile = SerializableUtils.getSerializableFile(Constants.SPLASH_PATH, SPLASH_FILE_NAME);
                                Intent intent = new Intent();
                                FileUriPermissionCompat.grantUriPermission(SplashDownLoadService.this, intent,FileUriPermissionCompat.adaptUri(SplashDownLoadService.this, serializableFile));
                                if(serializableFile.exists()){
                                    serializableFile.delete();
                                    Log.d("SplashDemo", "mScreen为空删除本地文件");
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception e1) {
                    Log.d("SplashDemo", "闪屏数据处理失败", e1);
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }

    /** 读取本地广告数据 **/
    private SplashBean getSplashLocal(){
        SplashBean splashBean = null;
        try {
            File serializableFile = SerializableUtils.getSerializableFile(Constants.SPLASH_PATH, SPLASH_FILE_NAME);
            Intent intent = new Intent();
            FileUriPermissionCompat.grantUriPermission(this, intent, FileUriPermissionCompat.adaptUri(this, serializableFile));

            // The file is expected to hold a SplashBean written by startDownLoadSplash; an
            // IOException leaves the result null, and a wrong type throws into getAdv's catch.
            splashBean = (SplashBean) SerializableUtils.readObject(serializableFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return splashBean;
    }

    /** 根据url是否和本地图片一致 判断是否需要重新下载 **/
    private boolean isNeedDownLoad(String localPath,String url){
        // An empty saved path means no image was recorded, so the image is fetched.
        if(TextUtils.isEmpty(localPath)){
            Log.d("SplashDemo","本地url "+TextUtils.isEmpty(localPath));
            Log.d("SplashDemo","本地url "+TextUtils.isEmpty(url));
            return true;
        }
        File file = new File(localPath);
        // A record whose image file has been removed also forces a download.
        if(!file.exists()){
            Log.d("SplashDemo", "本地file " + file.exists());
            return true;
        }
        Intent intent = new Intent();
        FileUriPermissionCompat.grantUriPermission(this, intent, FileUriPermissionCompat.adaptUri(this, file));

        // Only the last path segment up to its first dot is compared, by hashCode. For example,
        // local "/d/a1.jpg" and URL ".../a1.png" both give "a1", so there is no download, while
        // "a2.jpg" gives a new name and downloads.
        if(getImageName(localPath).hashCode() != getImageName(url).hashCode()){
            Log.d("SplashDemo", "path hashcode " + getImageName(localPath) + " " + getImageName(localPath).hashCode());
            Log.d("SplashDemo","url hashcode "+getImageName(url)+" "+ getImageName(url).hashCode());
            return true;
        }
        return false;
    }

    /** 图片文件名（不含扩展名） **/
    private String getImageName(String path){
        String name ="";
        if(TextUtils.isEmpty(path)){
            return name;
        }
        String[] split = path.split("/");
        // Takes the text after the last slash and before the first dot, so "dir/ad.v2.jpg" gives
        // "ad".
        name = split[split.length - 1].split("\\.")[0];
        return name;
    }
    /**
     *  下载图片
     * @param path 图片存放的根地址  截取出闪屏图片存放的地址
     * @param burl 图片下载地址
     */
    private void startDownLoadSplash(final String path,String burl){
        // DownLoadUtils saves the image under path and reports the saved locations. Only exactly
        // one location counts as success, and the record is written only then.
        DownLoadUtils.downLoad(path, new DownLoadUtils.DownLoadInterFace() {
            @Override
            public void afterDownLoad(ArrayList<String> saveDirs) {
                if(saveDirs.size() == 1){
                    Log.d("SplashDemo", "闪屏页面下载完成" + saveDirs);
                    if(advteriseBean != null){
                        // Storing the saved location lets the next run check that the file still
                        // exists and compare its name.
                        advteriseBean.savePath = saveDirs.get(0);
                    }
                    // The record is written to the same SPLASH_PATH and file name that
                    // getSplashLocal reads back.
                    SerializableUtils.writeObject(advteriseBean, Constants.SPLASH_PATH + "/" + SPLASH_FILE_NAME);
                }else{
                    Log.d("SplashDemo", "闪屏页面下载失败" + saveDirs);
                }
            }
        },burl);
    }
}
