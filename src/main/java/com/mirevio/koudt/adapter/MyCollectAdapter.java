/*
 * RecyclerView adapter for a LinkedList of FeedBean that inflates item_share cells with a
 * thumbnail, like count, like icon and GIF badge. Liking works as in the other feed adapters: a
 * missing "id" cookie opens MCheckStepOneActivity, and otherwise favor() posts the request and, on
 * "ok", marks the bean liked, increments its count and rebinds everything. Whole-cell taps reach
 * an optional OnItemClickLitener, attached during binding and only when one is set.
 */
package com.mirevio.koudt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirevio.koudt.R;
import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.bean.PictureBean;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.FavorResult;
import com.mirevio.koudt.provider.req.FavorGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.ShowImageViewUtils;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.view.RoundImageView;

import java.util.LinkedList;

import org.json.JSONObject;

public class MyCollectAdapter extends RecyclerView.Adapter<MyCollectAdapter.MYViewHolder>
{
    /**
     * The caller's list is held directly; favor() mutates its beans, and binds and getItemCount
     * read it live.
     */
    private LinkedList<FeedBean> beans;

    private Context context;
    
    /**
     * Universal Image Loader options are built once per adapter in the constructor.
     */
    DisplayImageOptions options;

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so an id changes whenever rows shift.
        return position;
    }

    public MyCollectAdapter(Context context, LinkedList<FeedBean> beans)
    {
        this.context = context;
        this.beans = beans;
        // Images are cached in memory and on disk, EXIF orientation is applied, bitmaps decode as
        // RGB_565, and the new Handler ties callbacks to the thread that built the adapter.
        options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.handler(new Handler())
		.build();
    }

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);

    }

    /**
     * Checked during binding only; rows bound while it is null get no whole-cell click listener.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing parent lets item_share's layout params apply; attachToRoot false leaves
        // attaching to the RecyclerView.
        MYViewHolder holder = new MYViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_share, parent, false));

        return holder;

    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, final int position)
    {
        // Only the first picture is used, so a feed with an empty picture list throws here.
        PictureBean bean = beans.get(position).getPicture().get(0);
        // The icon carries the path of the thumbnail it was last asked to show, the same value
        // passed to ShowImageViewUtils.
        holder.iv_icon.setTag(bean.getPathSmall());
        ShowImageViewUtils.showImage(holder.iv_icon, bean.getPathSmall());
        holder.tv_zancount.setText("" + beans.get(position).getFavorCount());
        // The pressed or normal icon and its matching colour are both set each time, because
        // holders are reused for other feeds.
        if (beans.get(position).isFavor())// 是喜欢
        {
            holder.iv_zan.setImageResource(R.drawable.icon_zan_pressed);
            holder.tv_zancount.setTextColor(context.getResources().getColor(
                    R.color.tv_common_style));
        } else
        // 不是喜欢
        {
            holder.iv_zan.setImageResource(R.drawable.icon_zan_normal);
            holder.tv_zancount.setTextColor(context.getResources().getColor(
                    R.color.zan_color));
        }
        // Captures the position from this bind. The full rebind after a successful favor replaces
        // it with a new listener.
        holder.iv_zan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String uid = CookieTask.getCookie("id", context);
                // Without a stored user id the click only opens MCheckStepOneActivity and no
                // request is sent.
                if (TextUtils.isEmpty(uid))// 为空 跳到登录界面
                {
                    context.startActivity(new Intent(context,
                            MCheckStepOneActivity.class));
                } else
                {
                    favor(uid, position);
                }
            }
        });

        // Badge shown only when the full-size path ends in ".gif"; it is hidden explicitly
        // otherwise so reused holders reset.
        if (beans.get(position).getPicture().get(0).getPath().endsWith(".gif"))
        {
            holder.iv_gif.setVisibility(View.VISIBLE);
        } else
        {
            holder.iv_gif.setVisibility(View.GONE);
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the holder's current layout position when the click happens, not the
                    // position captured at bind time.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);

                }
            });

        }
    }

    /**
     * Builds FavorGetParams with the user id, the feed id and source "2". The vcode is the MD5 of
     * three joined MD5 digests, for example MD5(MD5(uid) + MD5(feedId) + MD5("2")).
     */
    private void favor(String uid, int postion)
    {
        final FeedBean bean = beans.get(postion);
        FavorGetParams p = new FavorGetParams();
        p.setUserId(uid);
        p.setFeedId(bean.getId());
        p.setSource("2");
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid)
                + Md5Utils.MD5(bean.getId()) + Md5Utils.MD5("2")));
        Api.getInstance(context).favor(
                p,
                new HttpStringResponseHandler<FavorResult>(context, FavorResult.class, false, false)
                {
                    @Override
                    public void onSuccessWithNoparse(String result)
                    {
                        super.onSuccessWithNoparse(result);
                        try
                        {
                            JSONObject obj = new JSONObject(result);
                            // A missing "status" key throws into the catch, and any value other
                            // than "ok" shows the server's "msg".
                            if (obj.getString("status").equals("ok"))
                            {
                                // On success the "data" field is the toast text.
                                String msg = obj.getString("data");
                                bean.setFavor(true);
                                // An empty count is stored as "1", and "0" becomes "1" as well; a
                                // non-numeric count throws NumberFormatException, which the catch
                                // turns into the data-error toast.
                                bean.setFavorCount(TextUtils.isEmpty(bean.getFavorCount()) ? "1" : String.valueOf(Integer.parseInt(bean.getFavorCount()) + 1));
                                // Every row is rebound, so this row picks up the pressed icon and
                                // the new count.
                                notifyDataSetChanged();
                                ToastUtils.showShort(context, msg);
                            } else
                            {
                                String msg = obj.getString("msg");
                                ToastUtils.showShort(context, msg);
                            }
                        } catch (Exception e)
                        {
                            ToastUtils.showShort(context, "数据错误");
                        }

                    }

                    @Override
                    public void onFaile(String res)
                    {
                        // Delegates failures to the base handler; the bean and the list stay
                        // unchanged.
                        super.onFaile(res);
                    }
                });
    }
 
    @Override
    public int getItemCount()
    {
        // Counts the shared list directly; beans must be non-null.
        return beans.size();
    }

    /**
     * Resolves the four item_share views once in the constructor so binds only set their values.
     */
    class MYViewHolder extends RecyclerView.ViewHolder
    {

        public RoundImageView iv_icon;
        public ImageView iv_zan;
        public TextView tv_zancount;
        public ImageView iv_gif;// 是否是gif图

        public MYViewHolder(View itemView)
        {
            super(itemView);

            iv_icon = (RoundImageView) itemView.findViewById(R.id.iv_icon);
            iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
            tv_zancount = (TextView) itemView.findViewById(R.id.tv_zancount);
            iv_gif = (ImageView) itemView.findViewById(R.id.iv_gif);
        }
    }
}
