/*
 * Lets the user crop a photo, either a local file or a remote image, and saves the crop as a JPEG
 * in a Koudt folder on external storage. initView loads the image into the ClipImageLayout from
 * the "photopath" extra. The title-bar button clips the image, writes the file and finishes with
 * result code 5000, putting the saved path in a "photopath" extra. Analytics page timing starts in
 * resume and ends in pause.
 */
package com.mirevio.koudt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.utils.FileUriPermissionCompat;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.view.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClipPhotoActivity extends BaseActivity {
    /**
     * The caller recognises the crop result by this value, which is passed to setResult as a
     * result code, not a request code.
     */
    private static final int CLIP_PICTURE = 5000;
    private ClipImageLayout mClipImageLayout;
    private TextView actionbar_clip_icon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clipphoto;
    }

    @Override
    public void initView() {
        actionbar_clip_icon = (TextView) findViewById(R.id.actionbar_clip_icon);
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        // When the "net" extra is true, photopath is treated as a remote address; otherwise it is
        // a local file path. A missing extra counts as false.
        boolean isNet = getIntent().getBooleanExtra("net",false);
        if (isNet) {
            mClipImageLayout.setPhotoPathFromNet(getIntent().getStringExtra("photopath"));
        } else {
            mClipImageLayout.setPhotoPath(getIntent().getStringExtra("photopath"));
        }
    }

    @Override
    public void setOnClickListener() {
        actionbar_clip_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = mClipImageLayout.clip();
                // Target directory is the external storage root plus /Koudt/. mkdirs also creates
                // any missing parent directories.
                String picturepath = Environment.getExternalStorageDirectory() + "/Koudt/";
                File pic = new File(picturepath);
                if (!pic.exists()) {
                    pic.mkdirs();
                }
                Intent intent = new Intent();
                FileUriPermissionCompat.grantUriPermission(ClipPhotoActivity.this, intent, Uri.fromFile(pic));
                String imagename = "";
                // When external storage is not mounted, nothing is written and the activity stays
                // open without setting a result.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The name is JPEG_ followed by a 14-digit yyyyMMddHHmmss stamp and .jpg, so
                    // saves made in different seconds get distinct files.
                    imagename = "JPEG_" + getTimeName(System.currentTimeMillis()) + ".jpg";
                    final File file = new File(pic, imagename);
                    FileUriPermissionCompat.grantUriPermission(ClipPhotoActivity.this, intent, Uri.fromFile(file));
                    FileOutputStream out = null;

                    try {
                        if (bitmap != null) {
                            out = new FileOutputStream(file);
                            // Quality 100 is the highest JPEG quality, which means the least
                            // compression and the largest file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort(ClipPhotoActivity.this, "保存失败");
                        return;
                    } finally {
                        try {
                            if (bitmap != null) {
                                // The clipped bitmap is recycled once it has been written, so it
                                // must not be drawn or reused after this point.
                                bitmap.recycle();
                                out.flush();
                                out.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // A failed write returns above with no result set. When clip() returned null,
                    // no file is created and the path is still returned.
                    String photopath = file.getAbsolutePath();
                    Intent mintent = new Intent();
                    mintent.putExtra("photopath", photopath);
                    ClipPhotoActivity.this.setResult(CLIP_PICTURE, mintent);
                    ClipPhotoActivity.this.finish();
                }
            }
        });
    }


    /**
     * Formats a millisecond timestamp in the device's default time zone at one-second resolution.
     * Two calls within the same second therefore return the same name.
     */
    public static String getTimeName(long dateTaken) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date date = new Date(dateTaken);
        String timename = formatter.format(date);
        return timename;
    }

    @Override
    public void destroy() {

    }

    @Override
    protected void pause() {
        // Page-end is paired with page-start in resume so the analytics can time how long this
        // screen is visible.
        MobclickAgent.onPageEnd( "ClipPhotoActivity" );
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart( "ClipPhotoActivity" );
        MobclickAgent.onResume(this);
    }
}
