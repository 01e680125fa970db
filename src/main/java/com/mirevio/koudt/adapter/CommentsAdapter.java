/*
 * Binds a list of comments into RecyclerView rows showing avatar, name with formatted time, like
 * count, reply count and text. Tapping a row goes to the optional item listener. Tapping the like
 * count or like icon checks for a stored user id, then either opens MCheckStepOneActivity or sends
 * a like request through favor. On success, favor raises the count on the comment bean itself and
 * redraws the whole list, so the shown count comes from the same list the caller passed in.
 */
package com.mirevio.koudt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.koudt.R;
import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.bean.CommentBean;
import com.mirevio.koudt.bean.ReplyBean;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.FavorResult;
import com.mirevio.koudt.provider.req.FavorCommentGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.MyDateUitils;
import com.mirevio.koudt.utils.ShowImageViewUtils;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.view.LinearListView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MYViewHolder> {

    private Activity context;
    /**
     * The caller's list itself is kept, not a copy; favor updates like counts on its elements in
     * place.
     */
    private ArrayList<CommentBean> beans;
    private OnItemClickLitener mOnItemClickLitener;

    public CommentsAdapter(Activity context, ArrayList<CommentBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    /**
     * Must be set before rows are bound, because onBindViewHolder only attaches the row click
     * listener when one is present at bind time.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MYViewHolder holder = new MYViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, final int position) {
        final CommentBean bean = beans.get(position);
        ShowImageViewUtils.showImage(holder.iv_headpic, bean.getIssueUser().getHead());
        // getTime() must hold text that parses as a long, or binding throws NumberFormatException.
        holder.tv_nickname.setText(bean.getIssueUser().getName() + "    " + MyDateUitils.format(Long.parseLong(bean.getTime())));
        holder.tv_zancount.setText(bean.getLikeNum());
        ArrayList<ReplyBean> coments = bean.getComments();
        // A missing or empty reply list shows "0"; otherwise the label is the number of replies in
        // it.
        if (coments == null || coments.size() == 0) {
            holder.tv_comment.setText("0");
        } else {
            holder.tv_comment.setText("" + bean.getComments().size());
        }

        holder.tv_content.setText(bean.getContent());
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, so it stays right if
                    // rows have moved since binding.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        holder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.tv_zancount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty "id" cookie means no signed-in user, so instead of liking, the sign-in
                // flow is opened.
                final String uid = CookieTask.getCookie("id", context);
                if (TextUtils.isEmpty(uid)) {
                    context.startActivity(new Intent(context, MCheckStepOneActivity.class));
                } else {
                    favor(uid, bean, holder.iv_zan);
                }
            }
        });
        holder.iv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String uid = CookieTask.getCookie("id", context);
                if (TextUtils.isEmpty(uid)) {
                    context.startActivity(new Intent(context, MCheckStepOneActivity.class));
                } else {
                    Logger.e("1111", bean.toString());
                    favor(uid, bean, holder.iv_zan);
                }
            }
        });
    }

    /**
     * Sends a like for one comment with source "2". The check code is the MD5 of the concatenated
     * MD5 hashes of the user id, the comment id and that same "2", so both uses of the literal
     * must change together.
     */
    private void favor(final String uid, final CommentBean commentBean, final ImageView iv_zan) {
        FavorCommentGetParams p = new FavorCommentGetParams();
        p.setUserId(uid);
        p.setId(commentBean.getId());
        p.setSource("2");
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(commentBean.getId()) + Md5Utils.MD5("2")));
        Api.getInstance(context).favorComment(p, new HttpStringResponseHandler<FavorResult>(context, FavorResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    // The raw response is parsed here rather than through FavorResult; any JSON or
                    // number error is caught and dropped without further feedback.
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(context, "点赞成功");
                        String favorCount = commentBean.getLikeNum();
                        // An empty or "0" count becomes "1"; any other value is parsed and
                        // incremented, so "7" becomes "8".
                        if (TextUtils.isEmpty(favorCount) || (!TextUtils.isEmpty(favorCount) && favorCount.equals("0"))) {
                            commentBean.setLikeNum("1");
                        } else {
                            int count = Integer.parseInt(favorCount);
                            count++;
                            commentBean.setLikeNum("" + count);
                        }
                        // Rebinding every row shows the new count, since tv_zancount reads
                        // straight from the updated bean.
                        notifyDataSetChanged();
                    } else {
                        // For any other status the server's "msg" text is shown; if that key is
                        // absent, the JSONException lands in the catch below.
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(context, msg);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }


    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * Looks up every row view once at creation so binding does not search the layout again.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView iv_headpic;
        public TextView tv_nickname;
        public TextView tv_zancount;
        public ImageView iv_zan;
        public TextView tv_comment;
        public ImageView iv_comment;
        public EmojiconTextView tv_content;
        public LinearListView ll_comment;

        public MYViewHolder(View itemView) {
            super(itemView);
            iv_headpic = (CircleImageView) itemView.findViewById(R.id.iv_headpic);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_zancount = (TextView) itemView.findViewById(R.id.tv_zancount);
            iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            iv_comment = (ImageView) itemView.findViewById(R.id.iv_comment);
            tv_content = (EmojiconTextView) itemView.findViewById(R.id.tv_content);
            ll_comment = (LinearListView) itemView.findViewById(R.id.ll_comment);
        }

    }

    /**
     * Receives the clicked row view and its layout position at click time.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
