/*
 * Fills a ListView or GridView from a LinkedList of FeedBean using the item_share layout, with the
 * same thumbnail, like count, like icon and GIF badge as the RecyclerView adapters. getView reuses
 * convertView and keeps a MYViewHolder in its tag, so findViewById runs only when a view is first
 * inflated. Tapping the like icon either opens MCheckStepOneActivity or calls favor(), and a
 * successful reply updates the bean and refreshes the whole list.
 */
package com.mirevio.koudt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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

public class HotAdapter extends BaseAdapter
{
    /**
     * The caller's list itself, not a copy. getCount, getItem and getView all read it live.
     */
    private LinkedList<FeedBean> beans;

    private Context context;

    public HotAdapter(Context context, LinkedList<FeedBean> beans)
    {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount()
    {
        return beans.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the FeedBean at position as a plain Object; callers must cast it.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so hasStableIds stays false.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        MYViewHolder viewholder;
        // A null convertView means no recycled view exists. The layout is inflated with no parent
        // and the holder is stored as the tag; later calls recover the holder from that tag.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_share, null);
            viewholder=new MYViewHolder();
            viewholder.iv_icon = (RoundImageView) convertView.findViewById(R.id.iv_icon);
            viewholder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
            viewholder. tv_zancount = (TextView) convertView.findViewById(R.id.tv_zancount);
            viewholder.iv_gif = (ImageView) convertView.findViewById(R.id.iv_gif);
            convertView.setTag(viewholder);
        }else{
            viewholder=(MYViewHolder) convertView.getTag();
        }
        // Throws when a feed has no pictures, because only the first picture is ever shown.
        PictureBean bean = beans.get(position).getPicture().get(0);
        viewholder.iv_icon.setTag(bean.getPathSmall());
        ShowImageViewUtils.showImage(viewholder.iv_icon, bean.getPathSmall());
        viewholder.tv_zancount.setText("" + beans.get(position).getFavorCount());
        // The icon and the text colour are set in both branches, since a recycled view may still
        // show another feed's liked state.
        if (beans.get(position).isFavor())// 是喜欢
        {
            viewholder.iv_zan.setImageResource(R.drawable.icon_zan_pressed);
            viewholder.tv_zancount.setTextColor(context.getResources().getColor(
                    R.color.tv_common_style));
        } else
        // 不是喜欢
        {
            viewholder.iv_zan.setImageResource(R.drawable.icon_zan_normal);
            viewholder.tv_zancount.setTextColor(context.getResources().getColor(
                    R.color.zan_color));
        }
        // A new listener is set on each getView call, so the position it captures always matches
        // the row currently shown in this view.
        viewholder.iv_zan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String uid = CookieTask.getCookie("id", context);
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

        // Only a lower-case ".gif" ending on the full-size path turns the badge on; every other
        // path hides it.
        if (beans.get(position).getPicture().get(0).getPath().endsWith(".gif"))
        {
            viewholder.iv_gif.setVisibility(View.VISIBLE);
        } else
        {
            viewholder.iv_gif.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Posts a like request for the feed at postion. The vcode hashes the joined MD5 digests of
     * uid, feed id and the source "2", so the same user and feed always give the same vcode.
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
                            // A reply whose "status" is not "ok" leaves the bean untouched and
                            // shows the server's "msg".
                            if (obj.getString("status").equals("ok"))
                            {
                                String msg = obj.getString("data");
                                bean.setFavor(true);
                                // Counts are strings. An empty one becomes "1", and "12" becomes
                                // "13". A value that will not parse throws and is caught below.
                                bean.setFavorCount(TextUtils.isEmpty(bean.getFavorCount()) ? "1" : String.valueOf(Integer.parseInt(bean.getFavorCount()) + 1));
                                // Calling notifyDataSetChanged makes the list call getView again,
                                // which shows the pressed icon and the new count.
                                notifyDataSetChanged();
                                ToastUtils.showShort(context, msg);
                            } else
                            {
                                String msg = obj.getString("msg");
                                ToastUtils.showShort(context, msg);
                            }
                        } catch (Exception e)
                        {
                            // Also reached when the body is not valid JSON or lacks "data" or
                            // "msg".
                            ToastUtils.showShort(context, "数据错误");
                        }

                    }

                    @Override
                    public void onFaile(String res)
                    {
                        super.onFaile(res);
                    }
                });
    }

    /**
     * Plain holder stored in convertView's tag so the four views are looked up only once per
     * inflated view.
     */
    class MYViewHolder
	{
		public RoundImageView iv_icon;
		public ImageView iv_zan;
		public TextView tv_zancount;
		public ImageView iv_gif;// 是否是gif图
	}
}
