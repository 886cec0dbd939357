/*
 * Binds a bank card picked on an earlier screen, which passes the bank name and card number as the
 * extras "bankname" and "cardno". The user adds the holder's phone and name. Text watchers give
 * the confirm button its active background only when the name is non-empty and the phone is
 * exactly 11 characters, and they show each field's clear icon while that field has text. Click
 * repeats these checks before calling bindBankCard. A server code of 10000 returns RESULT_OK so
 * the card list reloads.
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
import android.widget.TextView;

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
 * 绑定银行卡
 */
@EActivity(R.layout.activity_bindcard)
public class BindCardActivity extends BaseBackActivity {

    @ViewById(R.id.iv_clean_phone)
    ImageView mIvCleanPhone;
    @ViewById(R.id.iv_clean_name)
    ImageView mIvCleanName;
    @ViewById(R.id.btn_confirm)
    Button mBtnConfirm;
    @ViewById(R.id.tv_bank)
    TextView mTvBank;
    @ViewById(R.id.et_phone)
    EditText mEtPhone;
    @ViewById(R.id.et_name)
    EditText mEtName;

    /**
     * Taken from the "cardno" extra and sent unchanged; it is null if the extra is absent.
     */
    private String cardNo;


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

        String bankName = getIntent().getStringExtra("bankname");
        cardNo = getIntent().getStringExtra("cardno");
        // Only the bank name is displayed; the card number is kept for the request.
        mTvBank.setText(bankName);

        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                if (!TextUtils.isEmpty(name)) {
                    String str_et_phone = mEtPhone.getText().toString();
                    // Only the length is checked here: a 10-character phone keeps the inactive
                    // look even when a name is present.
                    if (!TextUtils.isEmpty(str_et_phone) && str_et_phone.length() == 11) {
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

        // Mirrors the name watcher, but the phone must also be exactly 11 characters for the
        // active look.
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = s.toString();
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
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
                final String phone = s.toString();
                // The clear icon depends only on non-emptiness, so it stays visible for a phone of
                // the wrong length.
                if (TextUtils.isEmpty(phone)) {
                    mIvCleanPhone.setVisibility(View.GONE);
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    mIvCleanPhone.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Click({R.id.iv_clean_phone, R.id.iv_clean_name, R.id.btn_confirm})
    void Click(View view) {
        switch (view.getId()) {
            case R.id.iv_clean_phone:
                // Clearing the text also fires the watcher, which sets the inactive look; the icon
                // is hidden here directly as well.
                mEtPhone.setText("");
                mIvCleanPhone.setVisibility(View.GONE);
                break;
            case R.id.iv_clean_name:
                mEtName.setText("");
                mIvCleanName.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:
                String bind_et_phone = mEtPhone.getText().toString();
                String bind_et_name = mEtName.getText().toString();
                // Checks run in order: empty phone, wrong length, then empty name. For example, a
                // 7-character phone gets the "correct number" prompt even when the name is empty.
                if (TextUtils.isEmpty(bind_et_phone)) {
                    toast("请输入持卡人手机号");
                } else if (bind_et_phone.length() != 11) {
                    toast("请输入正确的手机号");
                } else {
                    if (TextUtils.isEmpty(bind_et_name)) {
                        toast("请输入持卡人姓名");
                    } else {
                        // "提交中" is the progress text shown while the request runs.
                        apiHelper.bindBankCard(userId, bind_et_phone,bind_et_name, cardNo, getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                            @Override
                            protected void onApiCallback(HttpResponse httpResponse, BaseDTOModel data) {
                                super.onApiCallback(httpResponse, data);
                                // A failed request or null body shows no toast from this callback.
                                if (httpResponse.isSuccessful() && data != null) {
                                    if (data.code.equals("10000")) {
                                        toast("添加成功");
                                        Intent intent = new Intent();
                                        // RESULT_OK tells the card list screen to reload; the
                                        // intent carries no extras.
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
