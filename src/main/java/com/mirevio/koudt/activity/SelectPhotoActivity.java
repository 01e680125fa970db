/*
 * Shows a grid of the device's JPEG and PNG images and returns one or several chosen paths,
 * optionally through camera capture and a clipping screen. initView reads the "many",
 * "isTakePhoto" and "isClipPhoto" extras and asks for storage and camera permissions; once they
 * are granted, getImages queries MediaStore on a worker thread and messages mHandler, which builds
 * the adapter on the UI thread. A single pick goes straight to goAtcitity, while multiple picks
 * wait in currentSelect until textView3 is tapped. One path returns with result code CLIP_PICTURE,
 * a list with 2000, and each returned path is also appended to Constant.selectPath.
 */
package com.mirevio.koudt.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mirevio.koudt.R;
import com.mirevio.koudt.adapter.ImageGirdItemAdapter;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.utils.FileUriPermissionCompat;
import com.mirevio.koudt.utils.PermissionUtils;
import com.mirevio.koudt.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectPhotoActivity extends BaseActivity {
    /**
     * Static, so it is shared by all instances; initView resets it on each launch and goToActivity
     * replaces it with the adapter's list in multi-select mode.
     */
    private static ArrayList<String> currentSelect;
    int totalCount = 0;
    private ProgressDialog mProgressDialog;
    private List<String> mImgs = new ArrayList();
    private boolean isTakePhoto = false;
    private boolean isClipPhoto = false;
    private File dir;
    private File f;
    private String path;
    private String imagename;
    private TextView textView3;
    private GridView photoGrid;
    private RelativeLayout rl_title;
    private ImageGirdItemAdapter girdItemAdapter;
    /**
     * Maximum number of photos that can be picked; initView overwrites 12 with the "many" extra,
     * which defaults to 1, and a value of 1 switches to single-select behavior.
     */
    private int howMany = 12;
    /**
     * Bound to the thread that created the activity, so the grid is built on the UI thread after
     * the loader thread posts; the message's what value is never checked.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            setDataView();
        }
    };
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Request codes for the camera and clipping screens; CLIP_PICTURE is also reused as the result
     * code sent back to the caller.
     */
    private static final int TAKE_CAMERA_PICTURE = 1000;
    private static final int CLIP_PICTURE = 5000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_photo;
    }

    @Override
    public void initView() {
        currentSelect = new ArrayList<>();
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // Missing extras default to 1, so the camera tile and clipping are both on unless the
        // caller passes another value.
        howMany = getIntent().getIntExtra("many", 1);
        if (getIntent().getIntExtra("isTakePhoto", 1) == 1) {
            isTakePhoto = true;
        }
        if (getIntent().getIntExtra("isClipPhoto", 1) == 1) {
            isClipPhoto = true;
        }

        // The adapter's selection set is static, so it is cleared here to keep picks from an
        // earlier visit from carrying over.
        ImageGirdItemAdapter.mSelectedImage.clear();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        setView();

        // 申请读写权限
        PermissionUtils.requestPermissions(SelectPhotoActivity.this, 2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionUtils.OnPermissionListener() {
            // getImages runs only after the permissions are granted; on denial nothing loads and
            // the grid never gets an adapter.
            @Override
            public void onPermissionGranted() {
                getImages();
            }

            @Override
            public void onPermissionDenied() {

            }
        });
        // initEvent uses textView3, so setView must have looked it up first.
        initEvent();

    }// end of method initView

    private void setView() {
        photoGrid = (GridView) findViewById(R.id.gird_photo_list);
        textView3 = (TextView) findViewById(R.id.textView3);

        // textView3, whose click returns the multi-selection, is hidden in single-select mode
        // because a tap in the grid finishes right away.
        if (howMany == 1) {
            textView3.setVisibility(View.INVISIBLE);
        } else {
            textView3.setVisibility(View.VISIBLE);
        }
    }// end of method setView

    private void getImages() {
        String state = Environment.getExternalStorageState();
        // Without mounted storage no query runs and the grid never gets an adapter.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showShort(this, "暂无外部存储");
            return;
        }

        // Dismissed by mHandler once loading ends.
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                ContentResolver mContentResolver = SelectPhotoActivity.this.getContentResolver();

                // Matches only image/jpeg and image/png rows, sorted by DATE_MODIFIED in SQL's
                // default ascending order, so the oldest come first.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // mImgs is filled on the worker thread and handed to the adapter only after
                    // the handler message, so it is complete before display.
                    mImgs.add(path);
                }
                mCursor.close();
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();
    }// end of method getImages

    public void setDataView() {
        // Camera captures are written to a Koudt folder under the external storage root, which is
        // created if it is missing.
        path = Environment.getExternalStorageDirectory() + "/Koudt/";
        dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Intent intent = new Intent();
        FileUriPermissionCompat.grantUriPermission(this, intent, FileUriPermissionCompat.adaptUri(this, dir));

        girdItemAdapter = new ImageGirdItemAdapter(this, mImgs, isTakePhoto, howMany);
        photoGrid.setAdapter(girdItemAdapter);

        girdItemAdapter.setOnPhotoSelectedListener(new ImageGirdItemAdapter.OnPhotoSelectedListener() {
            @Override
            public void takePhoto() {
                // File name is JPEG_ followed by the yyyyMMddHHmmss timestamp and .jpg.
                imagename = "JPEG_" + getTimeName(System.currentTimeMillis()) + ".jpg";
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Kept in a field so onActivityResult can read, rotate and rewrite the
                    // captured file.
                    f = new File(dir, imagename);
                    Uri u = FileUriPermissionCompat.adaptUri(SelectPhotoActivity.this, f);
                    FileUriPermissionCompat.grantUriPermission(SelectPhotoActivity.this, intent, u);
                    intent.putExtra("orientation", 0);
                    // Lets the camera app open the Uri it is told to write to.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent, TAKE_CAMERA_PICTURE);

                } else {
                    ToastUtils.showShort(SelectPhotoActivity.this, "请插入SD卡");
                }
            }

            @Override
            public void goToActivity(ArrayList<String> number) {
                // In single-select mode the first path is acted on at once; otherwise the list is
                // only stored until textView3 is tapped.
                if (howMany == 1) {
                    goAtcitity(number.get(0));
                } else {
                    currentSelect = number;
                }
            }
        });
    }// end of method setDataView

    private void initEvent() {

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps with nothing selected do nothing.
                if (currentSelect != null && currentSelect.size() > 0) {
                    goManyAtcitity(currentSelect);
                }
            }
        });

    }// end of method initEvent

    /**
     * 将时间格式化为文件名
     *
     * @param dateTaken time
     * @return String
     */
    public static String getTimeName(long dateTaken) {
        // The pattern always yields 14 digits, from year down to seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(dateTaken);
        String str = formatter.format(curDate);
        return str;
    }

    private void goAtcitity(String thisPicPath) {
        // With clipping on, the path goes to ClipPhotoActivity and comes back through
        // onActivityResult under CLIP_PICTURE; otherwise it is returned to the caller directly.
        if (isClipPhoto) {
            Intent intent = new Intent(this, ClipPhotoActivity.class);
            intent.putExtra("photopath", thisPicPath);
            startActivityForResult(intent, CLIP_PICTURE);
        } else {
            Intent intent = new Intent();
            intent.putExtra("photopath", thisPicPath);
            SelectPhotoActivity.this.setResult(CLIP_PICTURE, intent);
            Constant.selectPath.add(thisPicPath);
            SelectPhotoActivity.this.finish();
        }
    }// end of method goAtcitity

    private void goManyAtcitity(ArrayList<String> number) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("photopath", number);
        for (String item : number) {
            Constant.selectPath.add(item);
        }
        // 2000 marks a multi-photo result, distinct from CLIP_PICTURE, which is used for a single
        // path.
        SelectPhotoActivity.this.setResult(2000, intent);
        SelectPhotoActivity.this.finish();
    }// end of method goManyAtcitity

    // --------------------------------------------------关于拍照的问题----------------------------------------------------------------------
    // 读取照片的选择方向
    public static int readPictureDegree(String path) {
        // Stays 0 for a normal or unrecognized orientation, or when the file cannot be read.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Maps the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180
            // gives 180 and ROTATE_270 gives 270.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 处理照片的选择方向
    public static Bitmap rotaingImageView(int angle, File file) {
        // 旋转图片 动作
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Decodes at half width and height: a 4000x3000 capture becomes 2000x1500, and a 90 degree
        // rotation then yields 1500x2000.
        opts.inSampleSize = 2;
        Bitmap cbitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(cbitmap, 0, 0, cbitmap.getWidth(), cbitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    // 压缩并保存图片到文件
    public static boolean saveBitmap2file(Bitmap bmp, String filename) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // JPEG at quality 100, written over any existing file at that path.
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // The compress outcome is returned; the stream is closed either way, and a failed close
        // does not change the result.
        boolean result = bmp.compress(format, quality, stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the picker stays open.
        if (resultCode != RESULT_CANCELED) {
            Intent intent = null;
            switch (requestCode) {
                case TAKE_CAMERA_PICTURE:
                    if (f != null) {
                        // The captured file is read for its EXIF rotation, decoded at half size,
                        // rotated and written back over itself before its path is returned.
                        final int degree = readPictureDegree(f.getAbsolutePath());
                        final Bitmap newbitmap = rotaingImageView(degree, f);
                        saveBitmap2file(newbitmap, f.getAbsolutePath());
                        goAtcitity(f.getAbsolutePath());
                    }
                    break;
                // Passes the path from ClipPhotoActivity up to this activity's caller with the
                // same result code.
                case CLIP_PICTURE:
                    intent = new Intent();
                    intent.putExtra("photopath", data.getStringExtra("photopath"));
                    SelectPhotoActivity.this.setResult(CLIP_PICTURE, intent);
                    SelectPhotoActivity.this.finish();
                    break;
            }
        }
    }

    @Override
    protected void setOnClickListener() {

    }

    @Override
    public void destroy() {

    }

    @Override
    protected void pause() {
        // Reports the page end and session pause to Umeng analytics, matching the start calls in
        // resume.
        MobclickAgent.onPageEnd("SelectPhotoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void resume() {
        MobclickAgent.onPageStart("SelectPhotoActivity");
        MobclickAgent.onResume(this);
    }
}
