/*
 * Lets the user edit their nickname and save it to the server. While typing, the clear icon is
 * shown only when the field is non-empty. On a successful save the new nickname is written into
 * the cached "user_info" object and returned to the caller as the "nickname" extra with RESULT_OK,
 * which PersonalDataActivity reads for its REQUEST_NICKNAME result.
 */
package com.obroro.qfqbike.controller.my;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_nickname)
public class NicknameActivity extends BaseBackActivity {
    private String logPath ="    NicknameActivity    ";
    @ViewById(R.id.et_nickname)
    EditText mEtNickname;
    @ViewById(R.id.iv_clean)
    ImageView mIvClean;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mEtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the setText("") done by the clear button.
                String nickname = editable.toString();
                if (TextUtils.isEmpty(nickname)){
                    mIvClean.setVisibility(View.GONE);
                }else{
                    mIvClean.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Click({R.id.iv_clean,R.id.tv_conserve})
    void Click(View view) {
        switch (view.getId()){
            case R.id.iv_clean:
                // Clearing hides the icon directly as well as through the text watcher.
                mEtNickname.setText("");
                mIvClean.setVisibility(View.GONE);
                break;
            case R.id.tv_conserve:
                final String nickname = mEtNickname.getText().toString();
                // An empty nickname is rejected with a toast and no request is sent.
                if(TextUtils.isEmpty(nickname)){
                   toast("昵称不能为空");
                    return;
                }
                // When no user id is set, saving does nothing.
                if(userId!=null){
                    apiHelper.changeNickname(userId, nickname, getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, BaseDTOModel baseDTOModel) {
                            super.onApiCallback(response, baseDTOModel);
                            if(response.isSuccessful() && baseDTOModel!=null){
                                // Only the success code "10000" updates the cache and closes the
                                // screen; any other result leaves the user on this screen with no
                                // message.
                                if(baseDTOModel.code.equals("10000")){
                                    // The cached profile is read, changed and written back so
                                    // other screens reading "user_info" see the new nickname.
                                    UserInfoModel.Data data= (UserInfoModel.Data)aCache.getAsObject("user_info");
                                    //更新昵称状态
                                    data.getR1_User().setNickname(nickname);
                                    aCache.put("user_info",data);
                                    Intent intent=new Intent();
                                    intent.putExtra("nickname",nickname);
                                    setResult(Activity.RESULT_OK,intent);
                                    finish();
                                }
                            }
                        }
                    });
                }

                break;
        }
    }
}
