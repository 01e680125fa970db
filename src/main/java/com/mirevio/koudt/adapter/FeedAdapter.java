/*
 * Shows the pictures of one feed entry, one row per picture, caching each file under
 * Constant.logPath by the last segment of its path. Static pictures are loaded from that cache, or
 * downloaded behind a progress wheel, and handed to handlerPic. GIFs first get a preview through
 * showDefaultGif, then play either at once (on Wi-Fi with autoplay allowed) or when the play
 * button is tapped. Each row's tag holds the path it was bound to, and every download callback
 * compares against it so a recycled row is never drawn with another picture's data.
 */
package com.mirevio.koudt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.UpdateImageView;
import com.todddavies.components.progressbar.ProgressWheel;
import com.mirevio.koudt.R;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.bean.PictureBean;
import com.mirevio.koudt.cache.ACache;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.utils.DownLoadUtils;
import com.mirevio.koudt.utils.FileUriPermissionCompat;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.ShowImageViewUtils;
import com.mirevio.koudt.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MYViewHolder> {

    private Activity context;
    private FeedBean feedBean;
    private ArrayList<PictureBean> picBeans;
    private int scale;
    private ACache cache;
    /**
     * Overwritten on every bind, so it only holds the path of the most recently bound row.
     */
    private String picPath;
    /**
     * Last progress value in degrees; a single field shared by all downloads in this adapter.
     */
    private int  preProgress = 0 ;

    public FeedAdapter(Activity context, FeedBean feedBean) {
        this.context = context;
        this.feedBean = feedBean;
        this.cache = ACache.get(context);
        // Row count and row data both come from this list, read once here.
        picBeans = feedBean.getPicture();
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MYViewHolder holder = new MYViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        // Read from the cache on every bind, so a changed setting applies to rows as they are
        // rebound.
        String is_autoplay = cache.getAsString("is_autoplay");
        final PictureBean bean = picBeans.get(position);
        picPath = bean.getPath();
        // Download callbacks compare their URL against this tag to learn whether the row still
        // shows that picture.
        holder.itemView.setTag(picPath);
        // The suffix test is case-sensitive, so only paths ending in lower-case ".gif" take the
        // GIF route.
        if (bean.getPath().endsWith(".gif")) {
            holder.iv_gif.setVisibility(View.VISIBLE);
            holder.iv_bigpic.setVisibility(View.GONE);
            // Autoplay needs both Wi-Fi and an is_autoplay value that is present and not "no". In
            // every other case the preview stays still and the play button is shown.
            if (Constant.IS_WIFI) {
                if (!TextUtils.isEmpty(is_autoplay) && !is_autoplay.equals("no")) {
                    showDefaultGif(bean, holder);
                    holder.iv_play.setVisibility(View.GONE);
                    /*************自动下载gif********************/
                    String path = bean.getPath();
                    palyGif(holder,path);
                } else {
                    showDefaultGif(bean, holder);
                    holder.iv_play.setVisibility(View.VISIBLE);
                    holder.pw_spinner.setVisibility(View.GONE);
                }
            } else {
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.pw_spinner.setVisibility(View.GONE);
                showDefaultGif(bean, holder);
            }
        } else {
            holder.iv_gif.setVisibility(View.GONE);
            holder.iv_bigpic.setVisibility(View.VISIBLE);
            holder.iv_play.setVisibility(View.GONE);
            holder.pw_spinner.setVisibility(View.GONE);
            showImage(bean, holder);
        }
        // Tapping play hides the button and follows the same cached-or-download path as autoplay.
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.iv_play.setVisibility(View.GONE);
                String path = bean.getPath();
                palyGif(holder,path);
            }
        });
    }

    /**
     * The file name is the text after the last '/', so "a/b/c.gif" gives "c.gif"; a path with no
     * '/' is used whole because lastIndexOf returns -1. A cached file that fails to decode is
     * deleted and fetched again.
     */
    private void palyGif(MYViewHolder holder,String path) {
        ShowImageViewUtils.showImage(holder.iv_gif, "");
        int index = path.lastIndexOf("/");
        String filename = path.substring(index + 1, path.length());
        File file = new File(Constant.logPath + "/" + filename);
        Intent intent = new Intent();
        FileUriPermissionCompat.grantUriPermission(context, intent, FileUriPermissionCompat.adaptUri(context, file));
        if (file.exists()) {
            try {
                startGif(holder, file.getAbsolutePath());
            } catch (Exception e) {
                file.delete();
                holder.pw_spinner.setVisibility(View.VISIBLE);
                downLoadByOkHttp(holder, path, filename, "gif", "0", "0");
            }
        } else {
            holder.pw_spinner.setVisibility(View.VISIBLE);
            downLoadByOkHttp(holder, path, filename, "gif", "0", "0");
        }
    }


    /**
     * GifDrawable reads the file and throws IOException when it cannot use it, which callers treat
     * as a broken download. Restarting on each completed loop keeps the animation running without
     * end.
     */
    private void startGif(final MYViewHolder holder, String filepath) throws IOException {
        final GifDrawable gifFromPath = new GifDrawable(filepath);
        gifFromPath.start();
        gifFromPath.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                gifFromPath.start();
            }
        });

        holder.iv_gif.setImageDrawable(gifFromPath);
    }

    /**
     * Height and width travel as strings and are parsed only in handlerPic; GIF downloads pass "0"
     * for both and never use them.
     */
    private void downLoadByOkHttp(final MYViewHolder holder, final String url, String name, final String type, final String picHeight, final String picWidth) {
        DownLoadUtils.downLoadFile(url, name, new DownLoadUtils.ReqProgressCallBack() {
                @Override
                public void onProgress(long total, long current) {
                    if (!url.equals(holder.itemView.getTag())) {
                        return; // 该行已复用给别的图片
                    }
                    Log.d("onProgress", total+" -- "+current);
                    // progress wheel spans 360 degrees
                    int thisPer=(int) (360L * current/total);
                    // current is turned into degrees with long arithmetic before dividing, so 500
                    // of 2000 bytes gives 90. Only an increase is logged, but the wheel is always
                    // set to the new value.
                    if(preProgress<thisPer){
                        Log.d("onProgress", thisPer+"");
                    }
                    preProgress=thisPer;
                    holder.pw_spinner.setProgress(preProgress);
                }

                @Override
                public void failed() {
                    Log.d("failed","failed");
                    // A stale row is left alone. For the current row the spinner goes away, and
                    // GIF rows get their play button back so the user can retry.
                    if (!url.equals(holder.itemView.getTag())) {
                        return;
                    }
                    holder.pw_spinner.setVisibility(View.GONE);
                    if (type.equals("gif")) {
                        holder.iv_play.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showShort(context, "图片下载失败");
                }

                @Override
                public void success(File file) {
                    Log.d("success",file.getPath());
                    // Results for a row that has since been rebound to another picture are
                    // dropped.
                    if (!url.equals(holder.itemView.getTag())) {
                        return; // 该行已复用给别的图片，不画进去
                    }
                    holder.pw_spinner.setVisibility(View.GONE);
                    // Any failure while decoding or placing the file is routed to failed(), so the
                    // row gets the same spinner and play-button handling as a network failure.
                    try {
                        if (type.equals("gif")) {
                            try {
                                startGif(holder, file.getAbsolutePath());
                            } catch (Exception e) {
                                failed();
                            }
                        } else if(type.equals("pic")){
                            handlerPic(holder,file,picHeight,picWidth);
                        }
                    } catch (Exception e) {
                        failed();
                    }
                }
            });
    }

    /**
     * Both dimensions must parse as integers, or NumberFormatException reaches the caller;
     * showImage and the download success path both catch it.
     */
    private void handlerPic(MYViewHolder holder,File file,final String picHeight,final String picWidth) {
        int heightInt = Integer.parseInt(picHeight);
        int widthInt = Integer.parseInt(picWidth);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.iv_bigpic.getLayoutParams();

        holder.iv_bigpic.setVisibility(View.VISIBLE);
        holder.iv_gif.setVisibility(View.GONE);
        holder.iv_bigpic.setEnabled(true);

        // True for pictures at least twice as tall as wide, e.g. 300 wide and 700 high. In both
        // branches the picture ends up in iv_gif through Glide, with iv_bigpic hidden.
        if (widthInt < heightInt && widthInt * 2 <= heightInt) {
            holder.iv_bigpic.setVisibility(View.GONE);
            holder.iv_gif.setVisibility(View.VISIBLE);
            ShowImageViewUtils.loadPicByGlide(context, file.getAbsolutePath(), holder.iv_gif);
        } else {
            holder.iv_bigpic.setVisibility(View.GONE);
            holder.iv_gif.setVisibility(View.VISIBLE);
            ShowImageViewUtils.loadPicByGlide(context, file.getAbsolutePath(), holder.iv_gif);
        }
    }

    @Override
    public int getItemCount() {
        return picBeans.size();
    }


    /**
     * The spinner shows until the cached file is handed to handlerPic or the download callbacks
     * take over.
     */
    public void showImage(final PictureBean bean, final MYViewHolder holder) {
        holder.pw_spinner.setVisibility(View.VISIBLE);
        String path = bean.getPath();
        int index = path.lastIndexOf("/");
        final String filename = path.substring(index + 1, path.length());
        final File file = new File(Constant.logPath + "/" + filename);
        Intent intent = new Intent();
        FileUriPermissionCompat.grantUriPermission(context, intent, FileUriPermissionCompat.adaptUri(context, file));
        if (file.exists()) {
            try {
                holder.pw_spinner.setVisibility(View.GONE);
                Logger.e("1111", bean.toString());
                handlerPic(holder, file, bean.getHeight(), bean.getWidth());
            } catch (Exception e) {
            }
        } else {
            holder.pw_spinner.setVisibility(View.VISIBLE);
            // On success the download goes through handlerPic, just like a cached file.
            downLoadByOkHttp(holder, bean.getPath(), filename, "pic", bean.getHeight(), bean.getHeight());
        }
    }

    /**
     * Picks the preview source for a GIF row: a cached copy is loaded by file URI, otherwise the
     * remote path goes to ShowImageViewUtils directly.
     */
    public void showDefaultGif(final PictureBean bean, final MYViewHolder holder) {
        int index = bean.getPath().lastIndexOf("/");
        final String filename = bean.getPath().substring(index + 1, bean.getPath().length());
        final File file = new File(Constant.logPath + "/" + filename);
        Intent intent = new Intent();
        FileUriPermissionCompat.grantUriPermission(context, intent, FileUriPermissionCompat.adaptUri(context, file));
        if (file.exists()) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.iv_bigpic.getLayoutParams();
                // The item height from the bean is applied to iv_bigpic. A value that does not
                // parse is swallowed by the empty catch, leaving the row's views as they were.
                lp.height = Integer.parseInt(bean.getHeight());
                holder.iv_bigpic.setLayoutParams(lp);
                holder.iv_bigpic.setVisibility(View.GONE);
                holder.iv_gif.setVisibility(View.VISIBLE);
                ShowImageViewUtils.showImage(holder.iv_gif, "file://" + file.getAbsolutePath());
            } catch (Exception e) {
            }
        } else {
            holder.pw_spinner.setVisibility(View.VISIBLE);
            ShowImageViewUtils.showImage(holder.iv_gif, bean.getPath());
            holder.pw_spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the four row views, looked up once when the row is created.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_gif;
        public UpdateImageView iv_bigpic;
        public ImageView iv_play;
        public ProgressWheel pw_spinner;

        public MYViewHolder(View itemView) {
            super(itemView);
            iv_gif = (ImageView) itemView.findViewById(R.id.iv_gif);
            iv_bigpic = (UpdateImageView) itemView.findViewById(R.id.iv_bigpic);
            iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
            pw_spinner = (ProgressWheel) itemView.findViewById(R.id.pw_spinner);
        }
    }


}
