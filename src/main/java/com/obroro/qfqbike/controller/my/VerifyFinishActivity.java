/*
 * On the verification-finished screen, the user profile is fetched again once views bind, if a
 * userId is known, and stored under "user_info", where RouteDetailActivity reads the avatar. The
 * complete button returns to MainActivity_ with CLEAR_TOP and finishes this screen.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 审核资料完成界面
 *
 */
@EActivity(R.layout.activity_verify)
public class VerifyFinishActivity extends BaseBackActivity {

    private String logPath = "    VerifyFinishActivity    ";

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(VerifyFinishActivity.this, "#ff5d4d", false);

        // With an empty userId, no request is made and the cached profile stays as it was.
        if (!TextUtils.isEmpty(userId)) {

            getUserInfo(userId);

        }
    }

    @Override
    @Click(R.id.btn_complete)
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_complete:
                // CLEAR_TOP closes any activities above an existing MainActivity_, and finish()
                // also closes this one.
                startActivity(new Intent(VerifyFinishActivity.this,MainActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(String userId) {

        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "获取中", new ApiCallback<UserInfoModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, UserInfoModel data) {
                super.onApiCallback(response, data);
                // The cache is replaced only on success with code "10000"; any other result leaves
                // the old profile without a message.
                if (data != null && response.isSuccessful() && data.code.equals("10000")) {

                    UserInfoModel.Data userData = data.getData();
                    aCache.put("user_info", userData);

                }
            }
        });

    }
}
