/*
 * Drives a two-step phone login: the user enters an 11-digit mobile number, requests an SMS code,
 * then submits the 6-digit code. Text watchers on both fields keep the clear icons, the verify
 * button and the next button's look in step with the input. A successful code request starts a
 * background thread that counts from 60 to 0 and posts each second to mHandler, which updates the
 * verify button on the main thread. A successful login writes the token and user fields to aCache,
 * posts the login data on EventBus and closes the screen.
 */
package com.obroro.qfqbike.controller.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.my.UserGuideActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.LoginModel;
import com.obroro.qfqbike.util.MD5;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.StringUtils;
import com.obroro.qfqbike.util.VerUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_phoneno)
public class LoginActivity extends BaseActivity {
	@ViewById(R.id.et_phone)
	EditText mEtPhone;
	@ViewById(R.id.iv_clean)
	ImageView mIvClean;
	@ViewById(R.id.tv_bike_use_statment)
	TextView mTvBikeUseStatement;
	@ViewById(R.id.tv_verify)
	TextView mTvVerify;
	@ViewById(R.id.iv_clean_code)
	ImageView mIvCleanCode;
	@ViewById(R.id.et_code)
	EditText mEtCode;
	@ViewById(R.id.layout_next)
	LinearLayout mLayNext;
	/**
	 * Created on the main thread during construction, so it handles messages there. msg.what is
	 * the seconds remaining: 60 only disables the button, 59 to 1 show the grey countdown text,
	 * and 0 restores the enabled white-on-shape_4 "resend" state. Failed code requests also send 0
	 * to reset the button at once.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mTvVerify.setText("重新发送");
				mTvVerify.setBackgroundResource(R.drawable.shape_4);
				mTvVerify.setTextColor(Color.parseColor("#FFFFFF"));
				mTvVerify.setEnabled(true);
				break;
			case 60:
				mTvVerify.setEnabled(false);
				break;
			default:
				mTvVerify.setText(msg.what + "s后重发");
				mTvVerify.setBackgroundResource(R.drawable.shape_7);
				mTvVerify.setTextColor(Color.parseColor("#b0b0b0"));
				break;
			}
			super.handleMessage(msg);
		};
	};
	private String logPath = "    LoginActivity   ";
	
	/**
	 * Appends the given file name to a fixed notice address and opens it, with the title, in
	 * UserGuideActivity_.
	 */
	private void skipToWeb(String url, String title) {
		Intent intent = new Intent(LoginActivity.this,
				UserGuideActivity_.class);
		intent.putExtra("url", "http://notice.example/index.php?s=/home/Notice/index.html&file=" + url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after the annotated views are bound, so the view fields are non-null here. The verify
	 * button starts disabled until a valid phone number is typed.
	 */
	@AfterViews
	void initUI() {
		mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
		mTvVerify.setEnabled(false);
		mTvBikeUseStatement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				skipToWeb("user_agr", getText(R.string.user_treay).toString());
			}
		});
		StatusUtil.setStatus(this, "#f5f5f5", true);
		// Changes only the next button's background; the click handler for layout_next still
		// checks both fields itself.
		mEtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String codeNo = s.toString();
				// Next looks active only when the code has exactly 6 characters and the phone
				// field has exactly 11.
				if (codeNo.length() == 6) {
					String phoeNo = mEtPhone.getText().toString();
					if (!TextUtils.isEmpty(phoeNo) && phoeNo.length() == 11) {
						mLayNext.setBackgroundResource(R.drawable.shape_4);
					} else {
						mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
					}
				} else {
					mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
				}
			
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String codeNo = s.toString();
				if (TextUtils.isEmpty(codeNo)) {
					mIvCleanCode.setVisibility(View.GONE);
					mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
				} else {
					mIvCleanCode.setVisibility(View.VISIBLE);
				}
			}
		});

		mEtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phoneNo = s.toString();
				// The format check and its toast only run once the number reaches 11 characters;
				// any other length disables verify.
				if (phoneNo.length() == 11) {
					String codeNo = mEtCode.getText().toString();
					
					if(!StringUtils.checkMobileNO(phoneNo)){
						toast(getString(R.string.err_phone));
						mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
						mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
						mTvVerify.setEnabled(false);
					}else{
						mTvVerify.setBackgroundResource(R.drawable.shape_4);
						mTvVerify.setEnabled(true);
					}
					if (!TextUtils.isEmpty(codeNo) && codeNo.length() == 6) {
						mLayNext.setBackgroundResource(R.drawable.shape_4);
					} else {
						mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
					}
				} else {
					mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
					mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
					mTvVerify.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phoneNo = s.toString();
				if (TextUtils.isEmpty(phoneNo)) {
					mIvClean.setVisibility(View.GONE);
					mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
				} else {
					mIvClean.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * iv_back and the two clear icons act locally; tv_verify and layout_next start network calls.
	 */
	@Click({ R.id.iv_back, R.id.tv_verify, R.id.iv_clean_code, R.id.iv_clean,
			R.id.layout_next })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_clean:
			mEtPhone.setText("");
			mIvClean.setVisibility(View.GONE);
			break;
		case R.id.iv_clean_code:
			mEtCode.setText("");
			mIvCleanCode.setVisibility(View.GONE);
			break;
		case R.id.tv_verify:
			
			// Disabled before validation and the request, so repeated taps cannot send several
			// code requests while one is in flight.
			mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
			mTvVerify.setEnabled(false);
			String phone = mEtPhone.getText().toString();
			if(TextUtils.isEmpty(phone)||phone.length()!=11||!StringUtils.checkMobileNO(phone)){
				toast("请输入正确的手机号");
				return ;
			}else {
			     // The request key depends on the send time: for times ending in "…456", lastDigit
			     // is "6", thirdLastDigit is "4", and keySource is phone + "64", which is then
			     // hashed with MD5.md5Php. times goes along with the key.
			     String times=String.valueOf(System.currentTimeMillis());
        String lastDigit=String.valueOf(times.charAt(times.length()-1));
        String thirdLastDigit=String.valueOf(times.charAt(times.length()-3));
        String keySource=phone+lastDigit+thirdLastDigit;
        String key=MD5.md5Php(keySource);
				apiHelper.sendCode(phone,times, key, getHttpUIDelegate(),getString(R.string.geting_verify),new ApiCallback<BaseDTOModel>() {
          

					@Override
					protected void onApiCallback(HttpResponse response,
							BaseDTOModel data) {
						super.onApiCallback(response, data);
						if(response.isSuccessful()){
							// Only server code "10000" counts as success and starts the countdown;
							// any other code, or an unsuccessful response, resets the button
							// through message 0.
							if (data != null && data.code.equals("10000")) {
								toast(R.string.verify_sucess);
								count();
							}
							else {
								toast("获取验证码失败");
								mHandler.sendEmptyMessage(0);
							}	
						}else {
							mHandler.sendEmptyMessage(0);
						}
					}
				});
			}
			break;
		case R.id.layout_next:
			// Checks run in order (phone empty, code empty, phone length, code length) and the
			// first failure shows its toast and stops.
			String phoneNo = mEtPhone.getText().toString();
			String codeNo = mEtCode.getText().toString();
			if (TextUtils.isEmpty(phoneNo)) {
				toast("请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(codeNo)) {
				toast("请输入验证码");
				return;
			}
			if (phoneNo.length() != 11) {
				toast("请输入正确的手机号");
				return;
			}
			if (codeNo.length() != 6) {
				toast("请输入正确的验证码");
				return;
			}
			Login(phoneNo,codeNo);
			break;
		}
	}
	
	/**
	 * Collects the app version, device model and SDK level to send with the phone and code. The
	 * call returns without a request or any message if any of these values or the UI delegate is
	 * null.
	 */
	private void Login(final String phoneNo,String codeNo){
		String appVer = VerUtil.getVer(this);
    	String deviceModel = android.os.Build.MODEL;//手机型号
    	int	sdkVersion=android.os.Build.VERSION.SDK_INT;//sdk版本
    	HttpUIDelegate httpUIDelegate =getHttpUIDelegate();
    	if(phoneNo==null||codeNo==null||appVer==null||deviceModel==null||httpUIDelegate==null)return;
    apiHelper.Login(phoneNo,codeNo, appVer, deviceModel, 0,String.valueOf(sdkVersion), httpUIDelegate, "登录中", new ApiCallback<LoginModel>() {
				
				@Override
				protected void onApiCallback(HttpResponse response, LoginModel data) {
					super.onApiCallback(response, data);
					if(response.isSuccessful()&&data!=null){
					if (data.code.equals("10000")) {
							// A missing token is treated as a failed login, and nothing is cached.
							String token= data.getData().getR2_AccessToken();
							if(token==null){
								toast(getString(R.string.login_failed));
								return;
							}
							// The token, user id and deposit go through putMain, while the phone
							// and certification go through put.
							aCache.putMain("access_token", token);
							aCache.put("user_phone", phoneNo);
							aCache.putMain("user_id", data.getData().getR1_UserId());
							aCache.put("0", data.getData().getR3_Certification());
							aCache.putMain("foregift", String.valueOf(data.getData().getR4_Foregift()));
							// Reads the token back from the cache to confirm it was stored; if it
							// was not, a toast is shown and a NullPointerException is thrown
							// instead of completing the login.
							token = aCache.getMain("access_token");
							if(token==null){
								toast(getString(R.string.cache_failed));
								throw new NullPointerException("cache_failed  token from cache is null when login call back ");
							}
							toast("登陆成功");
							// Posts the login data to any EventBus subscribers before this screen
							// closes.
							EventBus.getDefault().post(data.getData());
							finish();
					}
					else{
							toast("登录失败");
					}
					}
				}
			});
	}
	
	/**
	 * Sends 61 messages, from 60 down to 0, about one second apart, from a new thread; mHandler
	 * carries each one to the main thread, since views cannot be touched from this thread.
	 */
	private void count() {
		mTvVerify.setEnabled(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With 60 as the first value the countdown lasts about a minute before message 0
				// enables resend.
				for (int i = 60; i >= 0; i--) {
					mHandler.sendMessage(mHandler.obtainMessage(i));
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}
}
