/*
 * Credit screen: after the views are bound it colours the status bar and, when checkLogin()
 * passes, requests the user's credit once and fills in the score, evaluation time and change text.
 * The history row and the negative-credit row both open the credit history screen.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.MyCreditModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的信用
 */
@EActivity(R.layout.activity_credit)
public class CreditActivity extends BaseBackActivity {
    @ViewById(R.id.tv_credit)
    TextView mTvCredit;
    @ViewById(R.id.tv_evaluate_time)
    TextView mTvEvaluateTime;
    @ViewById(R.id.tv_credit_change)
    TextView mTvCreditChange;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        if (checkLogin()) {
            getCredit();
        }
    }

    /**
     * The loading string is passed as the waiting message. A "10000" code with data fills the
     * three views, any other code goes to toastApi, and a failed HTTP response does nothing in
     * this callback.
     */
    private void getCredit() {
        apiHelper.myCredit(userId, getHttpUIDelegate(), getString(R.string.loading), new ApiCallback<MyCreditModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyCreditModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    if ("10000".equals(data.code) && data.getData() != null) {
                        mTvCredit.setText(data.getData().getR1_TotalCredit());
                        mTvEvaluateTime.setText("评估时间：" + data.getData().getR2_EvaluateTime());
                        mTvCreditChange.setText(data.getData().getR3_CreditChange());
                    } else {
                        toastApi(data);
                    }
                }
            }
        });
    }

    @Click({R.id.layout_credit_history, R.id.layout_negative_credit})
    void onRowClick(View v) {
        Intent intent = new Intent(this, CreditHistoryActivity_.class);
        if (v.getId() == R.id.layout_negative_credit) {
            // The negative row adds the tag "negative" so the history screen can tell the two
            // entries apart; the history row sends no tag.
            intent.putExtra("tag", "negative");
        }
        startActivity(intent);
    }
}
