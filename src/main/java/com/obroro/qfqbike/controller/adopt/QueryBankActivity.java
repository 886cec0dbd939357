/*
 * Takes a bank card number, checks that it is longer than 10 characters, asks the server which
 * bank it belongs to, and passes the bank name and number to BindCardActivity_. A text watcher
 * keeps the next button's look and the clear icon in step with the input. The click handler
 * repeats the length check because the button stays clickable. When the bind screen returns
 * RESULT_OK for request 1, its result is handed back to this screen's caller and this screen
 * closes.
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
import com.obroro.qfqbike.model.QueryBankModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_querybank)
public class QueryBankActivity extends BaseBackActivity {

    @ViewById(R.id.btn_next)
    Button mBtnNext;
    @ViewById(R.id.et_bankno)
    EditText mEtBankNo;
    @ViewById(R.id.iv_clean)
    ImageView mIvClean;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

        mEtBankNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String bankNo = s.toString();
                // More than 10 characters switches to the enabled background: 11 digits show
                // shape_4, 10 show shape_4_unable. Only the look changes, not whether the button
                // can be clicked.
                if(bankNo.length()>10){
                    mBtnNext.setBackgroundResource(R.drawable.shape_4);
                } else {
                    mBtnNext.setBackgroundResource(R.drawable.shape_4_unable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String bankNo = s.toString();
                // An empty field hides the clear icon and forces the disabled look.
                if(TextUtils.isEmpty(bankNo)){
                    mIvClean.setVisibility(View.GONE);
                    mBtnNext.setBackgroundResource(R.drawable.shape_4_unable);
                } else {
                    mIvClean.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Click({R.id.iv_clean,R.id.btn_next})
    void Click(View view){
        switch (view.getId()) {
            case R.id.iv_clean:
                // Clearing the text also triggers the watcher, which hides the icon and resets the
                // button look; the explicit hide below repeats that.
                mEtBankNo.setText("");
                mIvClean.setVisibility(View.GONE);
                break;
            case R.id.btn_next:
                // Final so the asynchronous callback can pass the same number on as the "cardno"
                // extra.
                final String bankNo = mEtBankNo.getText().toString();
                if(TextUtils.isEmpty(bankNo)){
                    toast("请填写银行卡号");
                } else if(bankNo.length()<=10){
                    toast("请填写正确的银行卡号");
                } else {
                    apiHelper.queryBank(userId, bankNo, getHttpUIDelegate(), "查询中", new ApiCallback<QueryBankModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, QueryBankModel data) {
                            super.onApiCallback(response, data);
                            if(response.isSuccessful() && data != null && data.code.equals("10000")){
                                Intent intent = new Intent(QueryBankActivity.this,BindCardActivity_.class);
                                intent.putExtra("bankname",data.getData().getR1_BankName());
                                intent.putExtra("cardno",bankNo);
                                // Request code 1 pairs with the check in onActivityResult.
                                startActivityForResult(intent,1);
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, leaves this screen open for another
        // attempt.
        if(requestCode==1&&resultCode== RESULT_OK) {
            setResult(RESULT_OK,data);
            finish();
        }
    }

}
