/*
 * Shows the user's personal center, switching between a logged-in layout filled from cached user
 * info and a logged-out layout that offers a login button. On each resume, showView reads the
 * cache. If the user info, status or refund type is missing, it calls loadUser or getUserStatus,
 * whose callbacks fill the views and write the results back to the cache for the next resume. A
 * login event delivered on the main thread triggers both requests. The status and refundType
 * fields, shared by setStatusImg and the avatar click, decide the verification badge and which
 * screen the avatar opens, while scrolling fades the title bar in.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.ObservableScrollView;
import com.obroro.qfqbike.controller.callcenter.UserServiceActivity_;
import com.obroro.qfqbike.controller.wallet.MyWalletActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.LoginModel;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.model.UserStatusModel;
import com.obroro.qfqbike.util.EventUtil;
import com.obroro.qfqbike.util.ImageLoaderManager;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The annotation names the layout, but the views and click handlers are bound by the
 * MyCenterActivity_ subclass, so that subclass is the class that must be started.
 */
@EActivity(R.layout.activity_mycenter)
public class MyCenterActivity extends BaseBackActivity implements ObservableScrollView.OnScrollChangedListener {
    private String logPath = "    MyCenterAcitvity    ";

    @ViewById(R.id.sv_my_center)
    ObservableScrollView mSvCenter;

    @ViewById(R.id.layout_my_title)
    RelativeLayout mLayoutTitle;

    @ViewById(R.id.layout_my_bg)
    RelativeLayout mLayoutmy;

    @ViewById(R.id.layout_item)
    LinearLayout mLayItem;

    @ViewById(R.id.layout_use_guide)
    LinearLayout mLayUseGuide;

    @ViewById(R.id.layout_total_route)
    LinearLayout mLayTotal;
    @ViewById(R.id.layout_save)
    LinearLayout mLaySave;
    @ViewById(R.id.layout_nickname)
    LinearLayout mLayNickName;

    @ViewById(R.id.tv_mycenter_title)
    TextView mTvTitle;
    @ViewById(R.id.tv_nickname)
    TextView mTvNickName;
    @ViewById(R.id.btn_login)
    Button mBtnlogin;
    @ViewById(R.id.btn_credit)
    Button mBtnCredit;
    @ViewById(R.id.iv_photo)
    CircleImageView mIvPhoto;
    @ViewById(R.id.tv_ride)
    TextView mTvRide;
    @ViewById(R.id.tv_save)
    TextView mTvSave;
    @ViewById(R.id.tv_balance)
    TextView mTvBalance;
    @ViewById(R.id.iv_status)
    ImageView mIvStatus;
    @ViewById(R.id.tv_coupon)
    TextView mTvCoupon;

    /**
     * Holds the user info read from the cache in showView; null there means no cached entry, which
     * sends the screen to loadUser instead.
     */
    UserInfoModel.Data userData = null;
    //用户认证状态
    private String status;
    /**
     * Paired with status: both are filled by getUserStatus or from the cache and compared against
     * "1", "2" and "3" in setStatusImg and the avatar click.
     */
    private String refundType;

    @AfterViews
    void initUI() {

        /**
         * 设置状态栏颜色
         */
        StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);

        /**
         * 监听ScrollView上下滚动事件
         */
        mSvCenter.setOnScrollListener(this);
        // The title bar starts fully transparent, and onScrollChanged raises its alpha as the page
        // scrolls; mutate() gives this view its own drawable state so the alpha change stays on
        // this background.
        mLayoutTitle.getBackground().mutate().setAlpha(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps getUserInfo receiving login
        // events for the whole life of the screen, not only while it is in front.
        EventUtil.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding in onResume lets the screen pick up changes made on the login, settings or
        // verification screens through the shared cache.
        showView();
    }

    /**
     * 解除事件总线注册
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.unregister(this);
    }

    /**
     * 展示界面（登录后，未登录后）
     */
    private void showView() {


        /**
         * 判断用户是否登录
         */
        if (checkLogin()) {
            // Logged-in branch: shows the stats, nickname and credit button, and hides the use
            // guide and login button.
            mLayItem.setVisibility(View.VISIBLE);
            mLayTotal.setVisibility(View.VISIBLE);
            mLaySave.setVisibility(View.VISIBLE);
            mLayUseGuide.setVisibility(View.GONE);
            mLayNickName.setVisibility(View.VISIBLE);
            mBtnCredit.setVisibility(View.VISIBLE);
            mBtnlogin.setVisibility(View.GONE);


            // The coupon count is shown only when cached; otherwise the label keeps whatever text
            // it already had.
            String couponSize = aCache.getAsString("coupon_size");
            if (!TextUtils.isEmpty(couponSize)) {
                mTvCoupon.setText(couponSize + "张");

            }

            String phone = aCache.getAsString("user_phone");
            userData = (UserInfoModel.Data) aCache.getAsObject("user_info");
            if (userData != null) {
                String nickname = userData.getR1_User().getNickname();
                // An empty nickname falls back to the cached phone passed through
                // StringUtils.getBarrierPhone.
                mTvNickName.setText(TextUtils.isEmpty(nickname) ? StringUtils.getBarrierPhone(phone) : nickname);
                mTvBalance.setText(userData.getR2_Money() + "元");
                String url = userData.getR1_User().getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    // Unescapes JSON-style slashes before loading, so "a\/b.png" becomes
                    // "a/b.png".
                    url = url.replace("\\/", "/");
                    ImageLoaderManager.setLoadPhoto(url, mIvPhoto);
                }
                mTvRide.setText(String.valueOf(userData.getR5_Riding()));
                mTvSave.setText(String.valueOf(userData.getR3_Save()));
                mBtnCredit.setText("我的信用分 " + userData.getR4_Credit());

            } else {
                // No cached info: shows the default head photo and the phone, then loadUser fills
                // the views and caches the result once the request succeeds.
                mIvPhoto.setImageResource(R.drawable.headphoto);
                mTvNickName.setText(StringUtils.getBarrierPhone(phone));
                loadUser(userId);
            }


            // getUserStatus caches the status under the key "0" and the refund type under
            // "refund_type"; these keys must match those writes.
            status = aCache.getAsString("0");
            refundType = aCache.getAsString("refund_type");

            // If either value is missing, both are refetched; otherwise the badge is drawn
            // straight from the cache without a request.
            if (TextUtils.isEmpty(status) || TextUtils.isEmpty(refundType)) {
                getUserStatus(userId);
            } else {
                setStatusImg();
            }
        } else {
            mLayUseGuide.setVisibility(View.VISIBLE);
            mLayNickName.setVisibility(View.GONE);
            mLayTotal.setVisibility(View.GONE);
            mLaySave.setVisibility(View.GONE);
            mLayItem.setVisibility(View.GONE);
            mBtnCredit.setVisibility(View.GONE);
            mBtnlogin.setVisibility(View.VISIBLE);
            mIvPhoto.setImageResource(R.drawable.headphoto);
            // With status null, the avatar click does nothing until a login event or the next
            // logged-in showView fills it again.
            status = null;

        }


    }

    /**
     * 自定义用户认证状态图片
     */
    private void setStatusImg() {
        // If either value is null the badge keeps its current image.
        if (status != null && refundType != null) {
            // Status "3" gives the identified badge, and so does status "1" with refund type "2"
            // or "3"; any other pair, for example "1" with "1", gives the unauthorized badge.
            if (status.equals("3")) {
                mIvStatus.setImageResource(R.drawable.my_identification);
            } else if (status.equals("1")) {
                if ("3".equals(refundType) || "2".equals(refundType)) {
                    mIvStatus.setImageResource(R.drawable.my_identification);
                } else {
                    mIvStatus.setImageResource(R.drawable.unautherized);
                }
            } else {
                mIvStatus.setImageResource(R.drawable.unautherized);
            }
        }
    }

    /**
     * 监听登录操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserInfo(LoginModel.Data login) {

        // Both requests use the id carried by the login event, and each callback updates the views
        // and cache on its own.
        loadUser(login.getR1_UserId());
        getUserStatus(login.getR1_UserId());
    }

    /**
     * 获取用户的信息
     */
    private void loadUser(final String userId) {
        if (!TextUtils.isEmpty(userId)) {
            apiHelper.getUserInfo(userId, getHttpUIDelegate(), "", new ApiCallback<UserInfoModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, UserInfoModel data) {
                    super.onApiCallback(response, data);
                    // Only a successful response whose code is "10000" changes the views; any
                    // other outcome leaves them as they were.
                    if (response.isSuccessful() && data != null) {
                        if (data.code.equals("10000")) {
                            String phone = aCache.getAsString("user_phone");
                            UserInfoModel.Data userData = data.getData();
                            if (userData != null) {
                                String nickname = userData.getR1_User().getNickname();
                                mTvNickName.setText(TextUtils.isEmpty(nickname) ? StringUtils.getBarrierPhone(phone) : nickname);
                                mTvBalance.setText(userData.getR2_Money() + "元");
                                String url = userData.getR1_User().getImageUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    url = url.replace("\\/", "/");
                                    ImageLoaderManager.setLoadPhoto(url, mIvPhoto);
                                }
                                mTvRide.setText(String.valueOf(userData.getR5_Riding()));
                                mTvSave.setText(String.valueOf(userData.getR3_Save()));
                                mBtnCredit.setText("我的信用分 " + userData.getR4_Credit());

                            }
                            // Caching the info lets the next showView fill the views without a
                            // request.
                            aCache.put("user_info", userData);
                        }
                    }
                }
            });
        }
    }


    @Click({R.id.iv_photo, R.id.btn_credit, R.id.layout_my_wallet, R.id.layout_my_route, R.id.layout_my_msg, R.id.layout_invitation, R.id.layout_my_coupon, R.id.layout_ranking, R.id.layout_guide, R.id.iv_setting, R.id.btn_login})
    void Click(View view) {
        switch (view.getId()) {

            //头像
            case R.id.iv_photo:
                // Avatar routing: status "2" opens identity verification. Status "1" opens
                // personal data for refund type "2" or "3", opens verification for "1", and does
                // nothing otherwise. Status "3" opens personal data, and a null or other status
                // does nothing.
                if (status != null) {
                    switch (status) {
                        //未认证信息jump
                        case "2":
                            startActivity(new Intent(this, IdentityVerifyActivity_.class));
                            break;
                        //已通过基础认证jump
                        case "1":
                            if ("2".equals(refundType) || "3".equals(refundType)) {
                                startActivity(new Intent(this, PersonalDataActivity_.class));
                            } else if ("1".equals(refundType)) {
                                startActivity(new Intent(this, IdentityVerifyActivity_.class));
                            }
                            break;
                        //已认证信息jump
                        case "3":
                            startActivity(new Intent(this, PersonalDataActivity_.class));
                            break;
                    }
                }
                break;

            //登录
            case R.id.btn_login:
                checkLogin(true);
                break;

            //点击进入信用界面
            case R.id.btn_credit:
                startActivity(new Intent(this, CreditActivity_.class));
                break;

            //我的钱包
            case R.id.layout_my_wallet:
                startActivity(new Intent(this, MyWalletActivity_.class));
                break;

            //我的行程
            case R.id.layout_my_route:
                startActivity(new Intent(this, MyRouteActivity_.class));
                break;

            //我的消息
            case R.id.layout_my_msg:
                startActivity(new Intent(this, MyMsgActivity_.class));
                break;

            //邀请好友
            case R.id.layout_invitation:
                startActivity(new Intent(this, InviteFriendActivity_.class));
                break;

            //优惠卷
            case R.id.layout_my_coupon:
                startActivity(new Intent(this, MyCouponActivity_.class));
                break;

            //客服中心
            case R.id.layout_guide:
                startActivity(new Intent(this, UserServiceActivity_.class));
                break;

            //设置
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActiviy_.class));
                break;
        }
    }

    /**
     * 查询用户的认证状态
     */
    private void getUserStatus(final String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // Unlike loadUser, this callback overrides the three-argument onApiCallback, which
            // also receives the destroy flag.
            apiHelper.getUserStatus(userId, getHttpUIDelegate(), "", new ApiCallback<UserStatusModel>() {
                @Override
                public void onApiCallback(HttpResponse response, UserStatusModel data, boolean destroy) {
                    super.onApiCallback(response, data, destroy);
                    if (response.isSuccessful() && data != null) {
                        if (data.code.equals("10000")) {
                            // Both values go into the fields and the cache, so setStatusImg, the
                            // avatar click and the next showView see the same pair.
                            status = data.getData().getR1_Status();
                            refundType = data.getData().getR2_RefundType();
                            aCache.put("refund_type", refundType);
                            aCache.put("0", status);
                            setStatusImg();
                        }
                    }
                }
            });
        }
    }

    /**
     * 检查用户的认证及押金状态，未完成时提示
     */
    public boolean checkVerify() {
        // Reads the cached pair rather than the fields. It returns false with a toast when status
        // is "1" and the refund type is "1", "2" or "3", and true otherwise; for example, status
        // "3" returns true whatever the refund type.
        boolean result = false;
        String status = aCache.getAsString("0");
        String refundtype = aCache.getAsString("refund_type");
        if (status.equals("1")) {
            if (refundtype.equals("1")) {
                toast("请完成押金认证");
            } else if (refundtype.equals("2")) {
                toast("请缴纳押金");

            } else if (refundtype.equals("3")) {
                toast("请缴纳押金");

            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {

        // Before the title bar is laid out its height is 0, so fading is skipped until the layout
        // is measured.
        if (mLayoutTitle.getHeight() > 0) {
            int titleHeight = mLayoutTitle.getHeight();
            int photoHeight = mIvPhoto.getHeight();


            // h is the scroll distance at which the title becomes fully opaque, for example a
            // 200px photo and an 80px title give 120.
            int h = photoHeight - titleHeight;
            Log.i("Debug", "h " + h + "   y:" + y + "   oldy:" + oldy);

            if (y >= h) {
                mLayoutTitle.getBackground().mutate().setAlpha(255);
            } else if (y >= 0) {
                // Alpha rises linearly: y 60 with h 120 gives 0.5 × 255 = 127. A negative y leaves
                // the alpha as it was.
                int progress = (int) ((new Float(y) / new Float(h)) * 255);
                mLayoutTitle.getBackground().mutate().setAlpha(progress);
            }

        }
    }
}
