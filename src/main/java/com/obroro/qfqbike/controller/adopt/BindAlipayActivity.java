/*
 * Collects an Alipay account and a holder name and submits them through the same bindBankCard call
 * used for bank cards, with an empty phone. Two text watchers keep the confirm button's background
 * at the active shape only while both fields have text. They also show each field's clear icon
 * while it is non-empty. The background is only a visual cue: the button stays clickable, and
 * Click validates both fields again before sending. A server code of 10000 ends the screen with
 * RESULT_OK, which makes the card list reload.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 绑定支付宝
 */
@EActivity(R.layout.activity_bindalipay)
public class BindAlipayActivity extends BaseBackActivity {

    /**
     * Each clear icon is shown only while its field holds text; the watchers and Click keep it in
     * step.
     */
    @ViewById(R.id.iv_clean_alipay)
    ImageView mIvCleanAlipay;
    @ViewById(R.id.iv_clean_name)
    ImageView mIvCleanName;
    @ViewById(R.id.btn_confirm)
    Button mBtnConfirm;
    @ViewById(R.id.et_alipay)
    EditText mEtAlipay;
    @ViewById(R.id.et_name)
    EditText mEtName;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

        // onTextChanged sets the active look only when both fields are non-empty. afterTextChanged
        // toggles the clear icon and forces the inactive look when this field is empty.
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                if (!TextUtils.isEmpty(name)) {
                    // The other field is read at change time so the look reflects both inputs,
                    // whichever one changed last.
                    String str_et_alipay = mEtAlipay.getText().toString();
                    if (!TextUtils.isEmpty(str_et_alipay)) {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4);
                    } else {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                    }
                } else {
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String name = s.toString();
                if (TextUtils.isEmpty(name)) {
                    mIvCleanName.setVisibility(View.GONE);
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    mIvCleanName.setVisibility(View.VISIBLE);
                }
            }
        });

        // Mirrors the name watcher with the two fields' roles swapped.
        mEtAlipay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = s.toString();
                if (!TextUtils.isEmpty(account)) {
                    String str_et_name = mEtName.getText().toString();
                    if (!TextUtils.isEmpty(str_et_name)) {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4);
                    } else {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                    }
                } else {
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String account = s.toString();
                if (TextUtils.isEmpty(account)) {
                    mIvCleanAlipay.setVisibility(View.GONE);
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    mIvCleanAlipay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Click({R.id.iv_clean_alipay, R.id.iv_clean_name, R.id.btn_confirm})
    void Click(View view) {
        switch (view.getId()) {
            case R.id.iv_clean_alipay:
                // Clearing the text also fires the watcher, which sets the inactive look; the icon
                // is hidden here directly as well.
                mEtAlipay.setText("");
                mIvCleanAlipay.setVisibility(View.GONE);
                break;
            case R.id.iv_clean_name:
                mEtName.setText("");
                mIvCleanName.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:
                String bind_et_alipay = mEtAlipay.getText().toString();
                String bind_et_name = mEtName.getText().toString();
                // The account is checked before the name, so when both are empty only the account
                // prompt shows.
                if (TextUtils.isEmpty(bind_et_alipay)) {
                    toast("请输入支付宝账户");
                } else {
                    if (TextUtils.isEmpty(bind_et_name)) {
                        toast("请输入用户名");
                    } else {
                        // The phone argument is empty and the Alipay account goes in the slot
                        // BindCardActivity fills with the card number; "提交中" is the progress text.
                        apiHelper.bindBankCard(userId, "", bind_et_name, bind_et_alipay, getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                            @Override
                            protected void onApiCallback(HttpResponse httpResponse, BaseDTOModel data) {
                                super.onApiCallback(httpResponse, data);
                                // A failed request or null body shows no toast from this callback;
                                // only a parsed response with a non-10000 code shows the failure
                                // toast.
                                if (httpResponse.isSuccessful() && data != null) {
                                    if (data.code.equals("10000")) {
                                        toast("添加成功");
                                        Intent intent = new Intent();
                                        // The result carries no data; RESULT_OK alone tells
                                        // BankCardActivity to fetch its list again.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        toast("添加失败");
                                    }
                                }

                            }
                        });
                    }
                }
                break;
        }
    }

}
