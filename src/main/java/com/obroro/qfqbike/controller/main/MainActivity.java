/*
 * Main screen with two tabs, each a fragment in the same container; a tab click hides one fragment
 * and shows the other. After the views are bound it sets up the cache, adds both fragments and may
 * show a one-off advert image fetched from the server. checkLogin and checkVerify read the same
 * cache and report through the login screen or a toast.
 */
package com.obroro.qfqbike.controller.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseFragmentActivity;
import com.obroro.qfqbike.controller.login.LoginActivity_;
import com.obroro.qfqbike.controller.my.MyCenterActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.GetPicModel;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.util.ImageLoaderManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面：单车地图与认养地图两页
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
    @ViewById(R.id.tv_tab_bike)
    TextView mTvTabBike;
    @ViewById(R.id.tv_tab_adopt)
    TextView mTvTabAdopt;
    @ViewById(R.id.iv_adv)
    ImageView mIvAdv;

    /**
     * Bound to this activity in initUI; it must be set before showPic, checkLogin or checkVerify
     * run.
     */
    private ACache aCache;
    private CamelBikeFragment bikeFragment;
    private MyCamelFragment camelFragment;

    @AfterViews
    void initUI() {
        aCache = ACache.get(this);
        aCache.setContext(this);
        bikeFragment = new CamelBikeFragment();
        camelFragment = new MyCamelFragment();
        // Both fragments are added once and afterwards only hidden or shown, so each keeps its
        // views and state across tab switches; the adoption page starts hidden.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, bikeFragment)
                .add(R.id.layout_content, camelFragment)
                .hide(camelFragment)
                .commit();
        mTvTabBike.setSelected(true);
        showPic();
    }

    /**
     * 启动广告图：欢迎页写入 showpic，只显示一次
     */
    private void showPic() {
        // Runs only when a non-empty "showpic" entry exists, and removes that entry before the
        // request, so one entry gives at most one attempt even when the request fails.
        if (TextUtils.isEmpty(aCache.getMain("showpic"))) {
            return;
        }
        aCache.removeMain("showpic");
        apiHelper.getPics(getHttpUIDelegate(), new ApiCallback<GetPicModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, GetPicModel data) {
                super.onApiCallback(response, data);
                // The image is shown only for a 2xx, parsed response whose code is "10000" and
                // whose data URL is non-empty; any other result leaves it hidden.
                if (response.isSuccessful() && data != null && "10000".equals(data.code) && !TextUtils.isEmpty(data.getData())) {
                    mIvAdv.setVisibility(View.VISIBLE);
                    ImageLoaderManager.setLoadBigImg(data.getData(), mIvAdv);
                }
            }
        });
    }

    @Click({R.id.tv_tab_bike, R.id.tv_tab_adopt, R.id.iv_user, R.id.iv_adv})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_bike:
                switchTo(bikeFragment, camelFragment);
                break;
            case R.id.tv_tab_adopt:
                switchTo(camelFragment, bikeFragment);
                break;
            case R.id.iv_user:
                startActivity(new Intent(this, MyCenterActivity_.class));
                break;
            case R.id.iv_adv:
                mIvAdv.setVisibility(View.GONE);
                break;
        }
    }

    private void switchTo(Fragment show, Fragment hide) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(hide).show(show).commit();
        // The tab highlight is decided by identity: only the tab whose fragment is now shown stays
        // selected.
        mTvTabBike.setSelected(show == bikeFragment);
        mTvTabAdopt.setSelected(show == camelFragment);
    }

    /**
     * 是否已登录，未登录则打开登录页
     */
    public boolean checkLogin() {
        // Needs both an access token and a user id; when either is empty, the login screen opens
        // and false tells the caller to stop.
        boolean login = !TextUtils.isEmpty(aCache.getMain("access_token")) && !TextUtils.isEmpty(aCache.getMain("user_id"));
        if (!login) {
            startActivity(new Intent(this, LoginActivity_.class));
        }
        return login;
    }

    /**
     * 押金认证，判断同个人中心
     */
    public boolean checkVerify() {
        // Returns false only when status is "1" and refund_type is "1", "2" or "3", each case with
        // its own toast. For example, status "1" with refund_type "2" toasts and returns false,
        // while any other status, including none, returns true.
        boolean result = false;
        String status = aCache.getAsString("0");
        String refundtype = aCache.getAsString("refund_type");
        if ("1".equals(status)) {
            if ("1".equals(refundtype)) {
                toast("请完成押金认证");
            } else if ("2".equals(refundtype) || "3".equals(refundtype)) {
                toast("请缴纳押金");
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }
}
