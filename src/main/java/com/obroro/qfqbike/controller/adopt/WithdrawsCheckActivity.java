/*
 * Screen that WithdrawActivity opens after a withdrawal request returns code 10000. Its cancel
 * button calls apiHelper.cancelWithdrawals for the current user and closes the screen once the
 * server confirms.
 */
package com.obroro.qfqbike.controller.adopt;

import android.text.TextUtils;
import android.view.View;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_withdraw_check)
public class WithdrawsCheckActivity extends BaseBackActivity {


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#ff5d4d", false);
    }

    @Override
    @Click(R.id.btn_cancel)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (!TextUtils.isEmpty(userId)) {
                    apiHelper.cancelWithdrawals(userId, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                            super.onApiCallback(response, data);
                            if (response.isSuccessful()) {
                                if (data != null) {
                                    // Code "10000" shows a success toast and closes the screen,
                                    // while other codes show codeMsg. A failed response or null
                                    // data leaves the screen open.
                                    if (data.code.equals("10000")) {
                                        toast("取消成功");
                                        finish();
                                    } else {
                                        toast(data.codeMsg);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
        }
    }
}
