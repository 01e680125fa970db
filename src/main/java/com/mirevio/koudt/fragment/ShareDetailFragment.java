/*
 * Shows one feed entry in a detail page: the poster's name, avatar and time, the like, comment and
 * view counts, the pictures through FeedAdapter, and the comment list, and lets a signed-in user
 * like, collect, report, comment on or share the entry. newInstance keeps the whole entry list in
 * a static field, and initView calls getData, which reads the Fragment's private mIndex by
 * reflection into mCurIndex. Every later action picks its entry as mCurIndex +
 * Constant.startPostion, so initView must run before any click handler. Each request goes through
 * the Api singleton with an MD5-signed parameter object, and each callback reads the raw JSON
 * "status" and shows either a success toast or the server's "msg".
 */
package com.mirevio.koudt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mirevio.koudt.R;
import com.mirevio.koudt.activity.FeedDetailActivity;
import com.mirevio.koudt.activity.MCheckStepOneActivity;
import com.mirevio.koudt.adapter.CommentsAdapter;
import com.mirevio.koudt.adapter.FeedAdapter;
import com.mirevio.koudt.bean.CommentBean;
import com.mirevio.koudt.bean.FeedBean;
import com.mirevio.koudt.bean.FeedUser;
import com.mirevio.koudt.bean.ReplyBean;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.poupwindow.SharePopWindow;
import com.mirevio.koudt.provider.Api;
import com.mirevio.koudt.provider.base.HttpStringResponseHandler;
import com.mirevio.koudt.provider.rep.CollectionResult;
import com.mirevio.koudt.provider.rep.CommentResult;
import com.mirevio.koudt.provider.rep.CommentsResult;
import com.mirevio.koudt.provider.rep.FavorResult;
import com.mirevio.koudt.provider.rep.ReportResult;
import com.mirevio.koudt.provider.rep.ShareResult;
import com.mirevio.koudt.provider.req.CollectionGetParams;
import com.mirevio.koudt.provider.req.CommentGetParams;
import com.mirevio.koudt.provider.req.FavorGetParams;
import com.mirevio.koudt.provider.req.GetCommentsGetParams;
import com.mirevio.koudt.provider.req.ReportGetParams;
import com.mirevio.koudt.provider.req.ShareGetParams;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.Md5Utils;
import com.mirevio.koudt.utils.MyDateUitils;
import com.mirevio.koudt.utils.ShareUtils;
import com.mirevio.koudt.utils.ShowImageViewUtils;
import com.mirevio.koudt.utils.SpaceItemDecoration;
import com.mirevio.koudt.utils.ToastUtils;
import com.mirevio.koudt.utils.WindowUtils;
import com.mirevio.koudt.view.ActionSheetDialog;
import com.mirevio.koudt.view.FullyLinearLayoutManager;
import com.mirevio.koudt.view.MyRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享详情状态的fragment
 */
public class ShareDetailFragment extends BaseFragment {
    /**
     * Bundle key for the index passed to newInstance; nothing shown here reads it back, since the
     * index actually used comes from reflexMIndex.
     */
    private static final String FRAGMENT_INDEX = "fragment_index";
    private TextView tv_info, tv_nickname, tv_time, tv_tocomment, tv_zancount, tv_comment, tv_look, btn_send;
    private CircleImageView iv_headpic;
    /**
     * Stays -1 until getData runs in initView; the click handlers add Constant.startPostion to it
     * to index feedbeans.
     */
    private int mCurIndex = -1;
    private RecyclerView rl_comment;
    private MyRecyclerView rl_feed;
    private LinearLayout ll_pager;
    private EditText et_sendmessage;
    private LinearLayout ll_input;
    private ImageView iv_back, iv_share, iv_zan, iv_comment, iv_collect, iv_jubao, iv_zan_top;
    /**
     * Static, so every instance of this fragment shares one list, and each newInstance call
     * replaces it for all of them.
     */
    private static ArrayList<FeedBean> feedbeans;
    private ScrollView scrollview;
    /**
     * Entry picked by getData; null when the index falls outside the list, in which case initView
     * binds nothing and shows a loading toast.
     */
    private FeedBean feedbean;
    private CommentsAdapter adapter;
    /**
     * 举报
     */
    private void report(final String uid, int postion) {
        // Throws IndexOutOfBoundsException if postion is past the end of the shared list, because
        // no bounds check is made before the request.
        final FeedBean bean = feedbeans.get(postion);
        ReportGetParams p = new ReportGetParams();
        p.setUserId(uid);
        p.setPictureId(bean.getId());
        // The location sent is the list position as decimal text, e.g. position 3 is sent as "3".
        p.setLocation(postion + "");
        p.setSource("2");
        // The signature is the MD5 of three joined MD5 digests: of the user id, of the entry id,
        // and of the fixed source value "2", in that order; it must match the fields set above.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(bean.getId()) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).report(p, new HttpStringResponseHandler<ReportResult>(getActivity(), ReportResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing "status" or "msg" key makes getString throw, which lands in the
                    // catch below and shows the generic data-error toast.
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(getActivity(), "举报成功");
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                }
            }
        });
    }

    /**
     * Comments for the shown entry; getComments appends server results here and comment appends
     * locally built entries, so the adapter always binds this one list.
     */
    private ArrayList<CommentBean> commmentBeans = new ArrayList<>();

    /**
     * Builds the fragment with its index in the arguments and stores beans in the static field, so
     * the list must be passed before the fragment's view is created.
     */
    public static ShareDetailFragment newInstance(int index, ArrayList<FeedBean> beans) {
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_INDEX, index);
        feedbeans = beans;
        ShareDetailFragment fragment = new ShareDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Picks the entry for this page by trying three cases in order on i = mCurIndex +
     * Constant.startPostion, as traced in the example below.
     */
    private FeedBean getData() {
        // 暴力反射得到mIndex
        mCurIndex = reflexMIndex();
        // With size 5: i = 3 returns get(3); i = 5 returns the last entry, get(4); i = 7 returns
        // null. With size 1 and i past the end, it returns get(mCurIndex) instead.
        return feedbeans.size() - 1 >= (mCurIndex + Constant.startPostion) ? feedbeans.get(mCurIndex + Constant.startPostion)
                : (feedbeans.size() == (mCurIndex + Constant.startPostion)
                ? feedbeans.get(feedbeans.size() - 1) : (feedbeans.size() == 1 ? feedbeans.get(mCurIndex) : null));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeddetail;
    }

    @Override
    protected void initView(View view) {
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        ll_pager = (LinearLayout) view.findViewById(R.id.ll_pager);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        iv_headpic = (CircleImageView) view.findViewById(R.id.iv_headpic);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_tocomment = (TextView) view.findViewById(R.id.tv_tocomment);
        ll_input = (LinearLayout) view.findViewById(R.id.ll_input);
        et_sendmessage = (EditText) view.findViewById(R.id.et_sendmessage);
        btn_send = (TextView) view.findViewById(R.id.btn_send);
        tv_zancount = (TextView) view.findViewById(R.id.tv_zancount);
        iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
        tv_look = (TextView) view.findViewById(R.id.tv_look);
        tv_tocomment = (TextView) view.findViewById(R.id.tv_tocomment);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
        iv_zan_top = (ImageView) view.findViewById(R.id.iv_zan_top);
        iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
        rl_comment = (RecyclerView) view.findViewById(R.id.rl_comment);
        // Must run before any click, because this call sets mCurIndex, which every handler uses to
        // locate its entry.
        feedbean = getData();
        rl_feed = (MyRecyclerView) view.findViewById(R.id.rl_feed);
        rl_feed.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        rl_feed.addItemDecoration(new SpaceItemDecoration(WindowUtils.dip2px(getActivity(), 6), 0));
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        // Returns the page to the top, so a recycled view does not open partway down.
        scrollview.smoothScrollTo(0, 0);
        // 设置数据
        if (feedbean != null) {
            // 获得评论列表
            // A rebuilt view gets its own comment list and adapter.
            adapter = null;
            // getComments appends to this list, so it is cleared first to keep a rebuilt view from
            // showing each comment twice.
            commmentBeans.clear();
            // Loads comments with user id "0", which is also the value signed into the request.
            getComments(feedbean, "0");
            tv_nickname.setText(feedbean.getIssueUser().getName());
            iv_headpic.setTag(feedbean.getIssueUser().getHead());
            ShowImageViewUtils.showImage(iv_headpic, feedbean.getIssueUser().getHead());
            // The time must be numeric text; otherwise parseLong throws here and the rest of the
            // binding is skipped.
            tv_time.setText(MyDateUitils.format(Long.parseLong(feedbean.getTime())));
            tv_zancount.setText(feedbean.getFavorCount() + "");
            tv_comment.setText(feedbean.getCommentCount());
            tv_look.setText(feedbean.getBrowsecount());
            // 赞
            if (feedbean.isFavor()) {
                tv_zancount.setTextColor(getResources().getColor(R.color.tv_common_style));
                iv_zan.setImageResource(R.drawable.icon_zan_pressed);
                iv_zan_top.setImageResource(R.drawable.icon_zan_pressed);
            } else {
                tv_zancount.setTextColor(getResources().getColor(R.color.zan_color));
                iv_zan.setImageResource(R.drawable.icon_zan_normal);
                iv_zan_top.setImageResource(R.drawable.icon_zan_normal);
            }
            // 收藏
            if (feedbean.isCollection()) {
                iv_collect.setImageResource(R.drawable.icon_collect_pressed);
            } else {
                iv_collect.setImageResource(R.drawable.icon_collect_normal);
            }
            // An empty description hides its TextView entirely instead of leaving a blank line.
            if (TextUtils.isEmpty(feedbean.getInfo())) {
                tv_info.setVisibility(View.GONE);
            } else {
                tv_info.setVisibility(View.VISIBLE);
                tv_info.setText(feedbean.getInfo());
            }
            // The pictures of the entry are listed by a FeedAdapter inside the fully measuring
            // layout manager set above, so the list can sit inside the ScrollView.
            rl_feed.setAdapter(new FeedAdapter(getActivity(), feedbean));
        } else {
            ToastUtils.showShort(getActivity(), "数据加载中");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics page time is
        // counted between resume and pause.
        MobclickAgent.onPageStart("ShareDetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareDetailFragment");
    }

    /**
     * 暴力反射得到mIndex
     */
    @SuppressWarnings("unchecked")
    private int reflexMIndex() {
        // getDeclaredField sees only the fields declared on this exact class, so the lookup is
        // made on the support Fragment class itself and not on this subclass.
        Class clazz = Fragment.class;
        int mIndex = -1;
        try {
            Field field_mIndex = clazz.getDeclaredField("mIndex");
            field_mIndex.setAccessible(true);
            // If the field is missing or not readable, the exceptions are only printed and -1 is
            // returned, which getData then combines with Constant.startPostion.
            mIndex = (int) field_mIndex.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Logger.e("ddk", "暴力反射得到的 mIndex:" + mIndex);
        return mIndex;
    }

    @Override
    protected void setOnClickListener() {
        // Every action handler below reads the "id" cookie first; an empty id opens
        // MCheckStepOneActivity and sends nothing.
        iv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = CookieTask.getCookie("id", getActivity());
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(getActivity(), MCheckStepOneActivity.class));
                } else {
                    favor(uid, mCurIndex + Constant.startPostion);
                }
            }
        });
        // The top like button shares the same action and index as the lower one.
        iv_zan_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = CookieTask.getCookie("id", getActivity());
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(getActivity(), MCheckStepOneActivity.class));
                } else {
                    favor(uid, mCurIndex + Constant.startPostion);
                }
            }
        });
        iv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = CookieTask.getCookie("id", getActivity());
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(getActivity(), MCheckStepOneActivity.class));
                } else {
                    collection(uid, mCurIndex + Constant.startPostion);
                }
            }
        });
        iv_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a one-item action sheet; the login check and report only run after the
                // user taps "举报", not when the sheet opens.
                new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                String uid = CookieTask.getCookie("id", getActivity());
                                if (TextUtils.isEmpty(uid)) {
                                    startActivity(new Intent(getActivity(), MCheckStepOneActivity.class));
                                } else {
                                    report(uid, mCurIndex + Constant.startPostion);
                                }
                            }
                        }).show();
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The comment icon, the comment count and the prompt text all call commentUIHandler, which
        // swaps the prompt for the input row.
        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentUIHandler();
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentUIHandler();
            }
        });
        tv_tocomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentUIHandler();
            }
        });
        // Login is checked before content, so a signed-out user is sent to sign in even when the
        // box is empty.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = CookieTask.getCookie("id", getActivity());
                String info = et_sendmessage.getText().toString().trim();
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(getActivity(), MCheckStepOneActivity.class));
                } else {
                    if (TextUtils.isEmpty(info)) {
                        ToastUtils.showShort(getActivity(), "请输入评论内容");
                    } else {
                        // Type "0" marks a comment on the entry itself; it is part of the request
                        // signature as well.
                        comment(uid, "0", info, mCurIndex + Constant.startPostion);
                    }
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches finish the hosting activity.
                if (getActivity() instanceof FeedDetailActivity) {
                    FeedDetailActivity activity = (FeedDetailActivity) getActivity();
                    activity.finish();
                } else {
                    getActivity().finish();
                }
            }
        });

        // Assigned after the empty listener above, so this one is the listener attached to
        // iv_share.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs at least one picture, because the first picture's path is the
                // image that gets shared.
                if (feedbean == null || feedbean.getPicture().isEmpty()) {
                    return;
                }
                // The id is read before the popup is shown; an empty id is still allowed, and
                // shareByApi later sends it as "0".
                final String uid = CookieTask.getCookie("id", getActivity());
                final SharePopWindow pop = new SharePopWindow(getActivity());
                pop.showAtLocation(ll_pager, Gravity.BOTTOM, 0, 0);
                pop.setClickLister(new SharePopWindow.ClickLister() {
                    @Override
                    public void cancel() {
                        ToastUtils.showShort(getActivity(), "取消分享");
                    }

                    @Override
                    public void share(int postion) {
                        // Reads the entry again at tap time, using the first picture only.
                        String picUrl = feedbean.getPicture().get(0).getPath();
                        String info = feedbean.getInfo();
                        // The popup is dismissed before the switch, so an unmatched position just
                        // closes it without sharing.
                        pop.dismiss();
                        SHARE_MEDIA platform;
                        // Popup positions 1 to 5 map to WeChat, WeChat Moments, QQ, QZone and
                        // Sina; any other value does nothing.
                        switch (postion) {
                            case 1:
                                platform = SHARE_MEDIA.WEIXIN;
                                shareHandler(uid, picUrl, info, platform);
                                break;
                            case 2:
                                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                                shareHandler(uid, picUrl, info, platform);
                                break;
                            case 3:
                                platform = SHARE_MEDIA.QQ;
                                shareHandler(uid, picUrl, info, platform);
                                break;
                            case 4:
                                platform = SHARE_MEDIA.QZONE;
                                shareHandler(uid, picUrl, info, platform);
                                break;
                            case 5:
                                platform = SHARE_MEDIA.SINA;
                                shareHandler(uid, picUrl, info, platform);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the platform share, then reports the share to the server only from the success
     * callback of the listener set below.
     */
    private void shareHandler(final String uid, String picUrl, String info, SHARE_MEDIA platform) {
        ShareUtils shareUtils = new ShareUtils();
        shareUtils.share(getActivity(), picUrl, info, platform);
        shareUtils.setListner(new ShareUtils.shareResultListner() {
            @Override
            public void onSuccess(SHARE_MEDIA platform) {
                String way;
                // Maps the platform to the server's share channel code: Sina "2", both WeChat
                // targets "1", both QQ targets "3", anything else "4".
                if (platform.equals(SHARE_MEDIA.SINA)) {
                    way = "2";
                } else if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    way = "1";
                } else if (platform.equals(SHARE_MEDIA.QQ) || platform.equals(SHARE_MEDIA.QZONE)) {
                    way = "3";
                } else {
                    way = "4";
                }
                // The index is read at callback time, so the report uses the current mCurIndex.
                shareByApi(uid, way, mCurIndex + Constant.startPostion);
            }

            @Override
            public void onError() {
                ToastUtils.showShort(getActivity(), "分享错误");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort(getActivity(), "取消分享");
            }
        });
    }

    /**
     * Swaps the "to comment" prompt for the input row; comment reverses this after a successful
     * post.
     */
    private void commentUIHandler() {
        tv_tocomment.setVisibility(View.GONE);
        ll_input.setVisibility(View.VISIBLE);
    }

    /**
     * Likes the entry at postion and, on success, updates both like icons and the count locally
     * without reloading the entry.
     */
    private void favor(String uid, int postion) {
        final FeedBean bean = feedbeans.get(postion);
        FavorGetParams p = new FavorGetParams();
        p.setUserId(uid);
        p.setFeedId(bean.getId());
        p.setSource("2");
        // Signed the same way as report: MD5 of the digests of the user id, the entry id and the
        // source "2".
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(bean.getId()) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).favor(p, new HttpStringResponseHandler<FavorResult>(getActivity(), FavorResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(getActivity(), "点赞成功");
                        // The icons change before the count is parsed, so a non-numeric count
                        // still leaves them pressed while the catch shows the data-error toast.
                        iv_zan.setImageResource(R.drawable.icon_zan_pressed);
                        iv_zan_top.setImageResource(R.drawable.icon_zan_pressed);
                        // The count shown comes from the bean's stored value, not from the text
                        // view: "12" shows 13 and an empty value shows 1.
                        String favorCount = bean.getFavorCount();
                        tv_zancount.setTextColor(getResources().getColor(R.color.tv_common_style));
                        if (TextUtils.isEmpty(favorCount)) {
                            tv_zancount.setText("1");
                        } else {
                            int count = Integer.parseInt(favorCount);
                            count++;
                            tv_zancount.setText(count + "");
                        }
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }

    /**
     * Collects the entry at postion; on success only the collect icon changes, since no collection
     * count is shown.
     */
    private void collection(String uid, int postion) {
        final FeedBean bean = feedbeans.get(postion);
        CollectionGetParams p = new CollectionGetParams();
        p.setUserId(uid);
        p.setFeedId(bean.getId());
        p.setSource("2");
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(bean.getId()) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).collection(p, new HttpStringResponseHandler<CollectionResult>(getActivity(), CollectionResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(getActivity(), "收藏成功");
                        iv_collect.setImageResource(R.drawable.icon_collect_pressed);
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }

    /**
     * Fetches the comments of the given entry and appends them to commmentBeans, then binds the
     * list.
     */
    private void getComments(final FeedBean feedbean, String userid) {
        String id = feedbean.getId();
        GetCommentsGetParams p = new GetCommentsGetParams();
        p.setUserId(userid);
        p.setFeedId(id);
        p.setSource("2");
        // The user id here is whatever the caller passed, "0" from initView, and it is signed the
        // same way as the other requests.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(userid) + Md5Utils.MD5(id) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).getComments(p, new HttpStringResponseHandler<CommentsResult>(getActivity(), CommentsResult.class, false, false) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        JSONArray dataArr = obj.getJSONArray("data");
                        // getJSONArray throws rather than returning null when "data" is missing,
                        // so the null test never fails; an empty array leaves the adapter unset.
                        if (dataArr != null && dataArr.length() > 0) {
                            Gson gson = new Gson();
                            for (int i = 0; i < dataArr.length(); i++) {
                                // Each element is converted back to text and parsed by Gson into a
                                // CommentBean, so the field names must match that class.
                                CommentBean commentbean = gson.fromJson(dataArr.getJSONObject(i).toString(), CommentBean.class);
                                commmentBeans.add(commentbean);
                            }
                            setCommentAdapter(commmentBeans);
                        }
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }

    /**
     * A fresh layout manager and animator are set on every call; the divider is added only when
     * the adapter is first created, so it is not stacked.
     */
    private void setCommentAdapter(ArrayList<CommentBean> commmentBeans) {
        rl_comment.setLayoutManager(new LinearLayoutManager(getActivity()));
        rl_comment.setItemAnimator(new DefaultItemAnimator());
        if (adapter == null) {
            rl_comment.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            adapter = new CommentsAdapter(getActivity(), commmentBeans);
            rl_comment.setAdapter(adapter);
        } else {
            // The adapter already holds commmentBeans, so notifying it is enough to show entries
            // appended to that list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts a comment for the entry at postion and, on success, shows it at once by appending a
     * locally built CommentBean instead of reloading.
     */
    private void comment(String uid, String type, final String info, int postion) {
        final FeedBean bean = feedbeans.get(postion);
        CommentGetParams p = new CommentGetParams();
        p.setUserId(uid);
        p.setCommentid(bean.getId());
        p.setType(type);
        p.setInfo(info);
        p.setSource("2");
        // Unlike favor and collection, the signature includes the type digest between the entry id
        // and the source, in the order the fields are set.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(bean.getId()) + Md5Utils.MD5(type) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).comment(p, new HttpStringResponseHandler<CommentResult>(getActivity(), CommentResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        // The result of this call is discarded; it only makes a missing "data" key
                        // throw into the catch before anything is added.
                        obj.getString("data");
                        ToastUtils.showShort(getActivity(), "评论成功");
                        // This local bean shadows the outer bean; its feed id comes from the
                        // displayed feedbean, and the user's head and name come from cookies.
                        CommentBean bean = new CommentBean();
                        bean.setType("0");
                        bean.setContent(info);
                        bean.setFeedid(feedbean.getId());
                        // Stored in seconds as text, so the local comment matches numeric server
                        // times, e.g. 1700000000123 ms becomes "1700000000".
                        long time = System.currentTimeMillis() / 1000;
                        bean.setTime("" + time);
                        FeedUser feeduser = new FeedUser();
                        feeduser.setHead(CookieTask.getCookie("head", getActivity()));
                        feeduser.setName(CookieTask.getCookie("name", getActivity()));
                        bean.setIssueUser(feeduser);
                        ArrayList<ReplyBean> replys = new ArrayList<>();
                        bean.setComments(replys);
                        commmentBeans.add(bean);
                        setCommentAdapter(commmentBeans);
                        // The shown count becomes the size of the local list, which includes
                        // loaded comments plus those added on this page, not the server's count.
                        tv_comment.setText(commmentBeans.size() + "");
                        // Hides the input row and brings back the prompt, reversing
                        // commentUIHandler.
                        tv_tocomment.setVisibility(View.VISIBLE);
                        ll_input.setVisibility(View.GONE);
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }

    /**
     * Tells the server that a share succeeded, called only from shareHandler's success callback
     * with the channel code.
     */
    private void shareByApi(String uid, String way, int postion) {
        final FeedBean bean = feedbeans.get(postion);
        ShareGetParams p = new ShareGetParams();
        // An empty user id is sent as "0", and that same "0" is the value signed below.
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
        p.setUserId(uid);
        p.setFeedId(bean.getId());
        p.setWay(way);
        p.setSource("2");
        // The signature is the MD5 of the joined digests of the user id, the entry id, the way and
        // the source "2", in that order.
        p.setVcode(Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(bean.getId()) + Md5Utils.MD5(way) + Md5Utils.MD5("2")));
        Api.getInstance(getActivity()).share(p, new HttpStringResponseHandler<ShareResult>(getActivity(), ShareResult.class, false, true) {
            @Override
            public void onSuccessWithNoparse(String result) {
                super.onSuccessWithNoparse(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("ok")) {
                        ToastUtils.showShort(getActivity(), "分享成功");
                    } else {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(getActivity(), msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(getActivity(), "数据错误");
                }
            }

            @Override
            public void onFaile(String res) {
                super.onFaile(res);
            }
        });
    }
}
