/*
 * Fragment with four share buttons that send an invitation link through the Umeng ShareAction API.
 * onCreateView inflates the layout, wires the buttons, and clears cached state. If ACache holds
 * both a token and a user id, it requests the invitation code through ApiHelper, and a successful
 * callback stores the code and the invite count. onClick maps the pressed button to a platform,
 * builds the shared web page from the code once, loads the result messages, and shares with this
 * fragment as listener. onResult, onError and onCancel then toast entries 0, 1 and 2 of that
 * message array.
 */
package com.obroro.qfqbike.controller.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.ApiHelper;
import com.obroro.qfqbike.http.DefaultHttpUIDelegate;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.MyInvitationModel;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.util.Refer;

import java.net.URLEncoder;

/**
 * 分享Fragment。
 */
public class ShareFragment extends Fragment implements View.OnClickListener,UMShareListener {
    String TAG=ShareFragment.class.getSimpleName();
    View view;
    View friendCircle, // 朋友圈
            weChat, // 微信
            qqZone, // QQ空间
            qq; // QQ
    UMWeb web; // 分享内容
    String invitationCode; // 邀请码
    ApiHelper apiHelper; // Api
    Refer<Toast> toast; // 提示
    HttpUIDelegate delegate; // UI代理
    String userId; // 用户ID
    String token; // token
    String[] shareResult; // 分享结果提示信息
    String inviteNum; // 邀请数量
    /**
     * Shared by the click handler and all callbacks; set to the host activity in onCreateView and
     * replaced by any context passed to getInvitationCode.
     */
    Context context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent and attachToRoot false; the fragment manager attaches the
        // returned view itself.
        view = inflater.inflate(R.layout.layout_share, null, false);
        friendCircle = view.findViewById(R.id.iv_pengyou);
        weChat = view.findViewById(R.id.iv_weixin);
        qqZone = view.findViewById(R.id.iv_qq_zone);
        qq = view.findViewById(R.id.iv_qq);

        friendCircle.setOnClickListener(this);
        weChat.setOnClickListener(this);
        qqZone.setOnClickListener(this);
        qq.setOnClickListener(this);

        // Every cached value is cleared when the view is recreated, so the share content is
        // rebuilt and the invitation code is requested again. The helper, delegate and toast
        // holder are recreated lazily.
        web = null;
        invitationCode = null;
        apiHelper = null;
        toast = null;
        delegate = null;
        userId = null;
        token = null;
        shareResult = null;
        inviteNum = null;

        context = getActivity();
        if (context != null) { // 获取token和用户ID，然后立即去请求邀请码。
            ACache aCache = ACache.get(context);
            aCache.setContext(context);
            token = aCache.getMain("access_token");
            // The user id is read only when a token exists, so without a token no request is made.
            if (!TextUtils.isEmpty(token)) {
                userId = aCache.getMain("user_id");
            }
            if (!TextUtils.isEmpty(userId)) {
                getInvitationCode(context, userId);
            }
        }
        return view;
    }

    /**
     * 获取邀请人数。
     * @return 邀请人数
     */
    public String getInviteNum() {
        return inviteNum;
    }
    /**
     * 获取邀请码。
     * @return 邀请码
     */
    public String getInvitationCode() {
        return invitationCode;
    }

    /**
     * 设置邀请码。
     * @param invitationCode 邀请码
     */
    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    /**
     * 点击事件。
     * @param v 被点击的分享按钮
     */
    @Override
    public void onClick(View v) {
        SHARE_MEDIA media = null;

        int viewId = v.getId();
        // Ids are compared against the bound buttons; a click from any other view returns without
        // sharing.
        if (viewId == friendCircle.getId()) { // 朋友圈
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (viewId == weChat.getId()) { // 微信
            media = SHARE_MEDIA.WEIXIN;
        } else if (viewId == qqZone.getId()) { // QQ空间
            media = SHARE_MEDIA.QZONE;
        } else if (viewId == qq.getId()) { // QQ
            media = SHARE_MEDIA.QQ;
        } else { // 返回
            return;
        }

        // The page is built only once and then reused, so a code that arrives later does not
        // change the link until the view is recreated.
        if (web == null) { // 准备分享内容
            if (context == null) {
                return;
            }
            // Reached when the request has not finished or did not succeed; web stays null, so the
            // next click tries again.
            if (TextUtils.isEmpty(invitationCode)){
                toast(context.getString(R.string.no_invitation),context);
                return;
            }
            // The single-argument encode uses the platform default charset; for example "AB 12"
            // becomes "AB+12".
            String invitation = URLEncoder.encode(invitationCode);
            web = new UMWeb("http://share.example/index.php?s=/home/Notice/index.html&file=share_download&code=" + invitation); // 链接
            web.setTitle(context.getString(R.string.invite_title)); // 标题
            web.setThumb(new UMImage(context, R.drawable.camelbb_icon)); // 缩略图
            web.setDescription(context.getString(R.string.invite_statement)); // 描述
        }

        // Loaded on first use; the share callbacks read indexes 0 (success), 1 (error) and 2
        // (cancel).
        if (shareResult == null) { // 默认分享结果提示信息
            shareResult = context.getResources().getStringArray(R.array.share_result);
        }

        // ShareAction needs an Activity; with any other context nothing is shared and no callback
        // fires.
        if (context instanceof Activity) { // 分享
            new ShareAction((Activity)context)
               .setPlatform(media)
               .withMedia(web)
               .withText(invitationCode)
               .setCallback(this)
               .share();
        }
    }

    /**
     * 显示提示。
     * @param msg 提示内容
     * @param context 为空时不提示
     */
    void toast(String msg, Context context) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取邀请码。
     * @param context 为空时不请求
     * @param usrId 用户ID，为空时不请求
     */
    public void getInvitationCode(Context context, String usrId) {
        if (context != null) {
            this.context = context;
            if (apiHelper == null) {
                this.apiHelper = new ApiHelper(context);
            }

            // The Refer toast holder is created once and handed to the delegate.
            if (delegate == null) {
                if (toast == null) {
                    toast = new Refer<>();
                }
                this.delegate = new DefaultHttpUIDelegate(context, toast);
            }

            if (!TextUtils.isEmpty(usrId)) {
                // The code and count are stored only when the call is not cancelled, the HTTP
                // response succeeds, the model's code equals "10000" and data is present.
                // Otherwise both fields keep their previous values, which are null after
                // onCreateView.
                apiHelper.myInvitation(usrId, delegate, context.getString(R.string.getting_invitation), new ApiCallback<MyInvitationModel>() {
                    @Override
                    public void onApiCallback(HttpResponse httpResponse, MyInvitationModel model, boolean cancelled) {
                        super.onApiCallback(httpResponse, model, cancelled);
                        if (!cancelled && httpResponse.isSuccessful() && model != null) {
                            if ("10000".equals(model.code)) {
                                MyInvitationModel.Data data = model.getData();
                                if (data != null) {
                                    invitationCode = data.getR1_Invitation();
                                    inviteNum = data.getSendnum();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Log.i(TAG, "onResult: share success");
        // The length checks keep a short array from throwing; with only two entries, for example,
        // a cancel shows no toast.
        if (shareResult != null && shareResult.length > 0) {
            toast(shareResult[0], context);
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Log.i(TAG, "onError: ");
        if (shareResult != null && shareResult.length > 1) {
            toast(shareResult[1], context);
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Log.i(TAG, "onCancel: ");
        if (shareResult != null && shareResult.length > 2) {
            toast(shareResult[2], context);
        }
    }
}
