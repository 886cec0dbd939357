/*
 * Shows the deposit amount cached under "foregift" and lets the user cancel a pending refund. On a
 * successful cancel with code "10000", the cached status under key "0" is set to "3" and the
 * screen closes. PayResultActivity writes that same key after a status lookup. Any other server
 * code is shown to the user as the server's message.
 */
package com.obroro.qfqbike.controller.wallet;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_refund)

public class RefundActivity extends BaseActivity {

    @ViewById(R.id.tv_foregift)
    TextView mTvForegift;

    private String foregift,status;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        foregift = aCache.getMain("foregift");

        status= aCache.getAsString("0");
        // With no cached deposit, the label keeps its layout text.
        if (!TextUtils.isEmpty(foregift)) {
            mTvForegift.setText(foregift);
        }
    }


    @Click({R.id.iv_back,R.id.btn_cancel_refund})
    void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cancel_refund:
                apiHelper.cancelRefund(userId,getHttpUIDelegate(),"取消中", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);

                        // A failed request gets no toast or navigation in this callback.
                        if (response.isSuccessful()) {
                            if(data.code.equals("10000")) {
                            toast("取消成功");
                                aCache.put("0","3");
                            finish();
                            }
                            else {
                                toast(data.codeMsg);
                            }
                        }
                    }
                });
        }
    }
}
