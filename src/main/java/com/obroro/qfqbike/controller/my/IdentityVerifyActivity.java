/*
 * Collects a real name and an ID card number and submits them for identity verification. onClick
 * normalises and checks the ID number first, then the name, then the login state, and only then
 * calls getIdVerify. A "10000" reply caches the certification value and moves on to
 * VerifyFinishActivity_; any other reply code shows the server's codeMsg.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.login.LoginActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.AlipayModel;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_identity)
public class IdentityVerifyActivity extends BaseBackActivity {
    @ViewById(R.id.et_realname)
    EditText mEtRealName;
    @ViewById(R.id.et_idcard)
    EditText mEtIdCard;
    @ViewById(R.id.rg_sex)
    RadioGroup rgSex;

    private String logPath = "    IdentityVerifyActivity  ";

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#ff5d4d", false);
    }

    @Override
    @Click({R.id.btn_confirm})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_confirm:
                String realName = mEtRealName.getText().toString();
                String idCard = mEtIdCard.getText().toString();

                // Only a trailing lowercase x triggers this, and replace then uppercases every x
                // in the string, so an entry ending in "x" is validated with "X" instead.
                if (idCard.endsWith("x"))
                    idCard = idCard.replace('x', 'X');

                // An invalid number clears the field and returns here, so an empty name is only
                // reported once the ID number passes.
                if (!StringUtils.checkIdCard(idCard)) {
                    toast(R.string.incorrect_idcard);
                    mEtIdCard.setText("");
                    return;
                }

                if (TextUtils.isEmpty(realName)) {
                    toast(R.string.not_complete);
                    return;
                }
                // The request is sent only when checkLogin(true) returns true; otherwise the click
                // ends without a network call.
                if (checkLogin(true)) {
                    apiHelper.getIdVerify(userId, realName, idCard, getHttpUIDelegate(), "认证中", new ApiCallback<AlipayModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, AlipayModel data) {
                            super.onApiCallback(response, data);
                            if (response.isSuccessful()) {
                                if (null != data) {
                                    if (data.code.equals("10000")) {
                                        String certification = data.getData().getR1_Certification();

                                        // The certification value is cached in aCache under the
                                        // key "0"; nothing in this class reads it back.
                                        aCache.put("0", certification);

                                        startActivity(new Intent(IdentityVerifyActivity.this, VerifyFinishActivity_.class));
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

    /**
     * Opens LoginActivity_ with FLAG_ACTIVITY_SINGLE_TOP only when checkLogin() returns false.
     */
    private void gotoLogin() {
        if (!checkLogin()) {
            Intent intent = new Intent(this, LoginActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }


}
