/*
 * Settings screen built with AndroidAnnotations: once views are bound, it styles the status bar
 * and shows the app version. One click handler dispatches on view id to go back, run a Bugly
 * upgrade check, confirm and open the dialer, open four web pages in UserGuideActivity_, or log
 * out. Logout shows a confirmation dialog and then calls the logout API. On code "10000", it
 * clears cached account entries, posts "LOG_OUT_MANUAL" and closes the screen.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.map.MyCustomDialog;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.util.EventUtil;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.VerUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置
 * 
 */
@EActivity(R.layout.activity_setting)
public class SettingActiviy extends BaseActivity {

	private String logPath = "    SettingActivity     ";
	/**
	 * The contact and logout dialogs share this field; each click builds a new dialog.
	 */
	private MyCustomDialog mDialog;
	@ViewById(R.id.tv_app_ver) TextView mTvAppVer;

	@AfterViews
	void initUI() {

		StatusUtil.setStatus(SettingActiviy.this, "#FFFFFF", true);
		// The version row shows the English app name followed by the string from VerUtil.getVer.
		mTvAppVer.setText(getString(R.string.english_name)+VerUtil.getVer(this));

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only the ids listed here reach onClick, so a new row also needs its id added to this
	 * annotation.
	 */
	@Click({R.id.iv_back, R.id.layout_appver, R.id.layout_contact_us,
			R.id.layout_about_camel, R.id.layout_use_treaty,R.id.layout_cash,R.id.layout_recharge,R.id.btn_logout })
	void onClick(View view) {

		
		switch (view.getId()) {
			
			case R.id.iv_back:
				finish();
			break;
			
			case R.id.layout_appver:
				Beta.checkUpgrade();
			break;
			
			case R.id.layout_contact_us:
				
				mDialog = new MyCustomDialog(SettingActiviy.this,
						new String[] { "取消", "确定" }, "联系我们", "确定拨打客服电话: 0000-00000000",
						new MyCustomDialog.OnCustomDialogListener() {
							@Override
							public void back(View view) {
					
								switch (view.getId()) {
								case R.id.btn_confirmd:
									
									// ACTION_DIAL only opens the dialer with the number filled in;
									// the user still has to place the call.
									Intent intent = new Intent(
											Intent.ACTION_DIAL);
									Uri data = Uri.parse("tel:0000-00000000");
									intent.setData(data);
									startActivity(intent);
									
									break;
					
								default:
									break;
								}
							}
						});
				mDialog.show();
			break;
			
			
			case R.id.layout_about_camel:
				// These four rows differ only in the file key and page title passed to skipToWeb.
				skipToWeb("about_camel", getText(R.string.about_camel).toString());
			break;
			
			case R.id.layout_use_treaty:
				skipToWeb("user_agr", getText(R.string.user_treay).toString());
			break;
			
			case R.id.layout_cash:
				skipToWeb("deposit_fare", getText(R.string.deposite_introduce).toString());
			break;
			
			case R.id.layout_recharge:
				skipToWeb("recharge_agreement", getText(R.string.pay_treay).toString());
			break;
			
			case R.id.btn_logout:
				// The confirmation dialog is offered when checkLogin() is true or the cached
				// "riding_status" is "0"; otherwise a toast refuses logout.
				if (checkLogin() || "0".equals(aCache.getAsString("riding_status"))) {
					
					mDialog = new MyCustomDialog(SettingActiviy.this,
							new String[] { "取消", "确定" }, "退出登录", "确认退出登陆么？",
							new MyCustomDialog.OnCustomDialogListener() {
								@Override
								public void back(View view) {
						
									switch (view.getId()) {
									case R.id.btn_confirmd:
										LogOut();
										
										break;
						
									default:
										break;
									}
								}
							});
					mDialog.show();
					
				}else {
					toast("当前无法退出");
				}
			break;
				

			default:
				break;
		}

	}
	
	//退出
	private void LogOut () {
		// With an empty userId, nothing is sent and no message is shown.
		if (!TextUtils.isEmpty(userId)) {
			apiHelper.LogOut(userId, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {

				@Override
				protected void onApiCallback(HttpResponse response,
						BaseDTOModel data) {
					super.onApiCallback(response, data);
					// A failed response or null data gives no message; only a reply with a code
					// other than "10000" toasts the failure.
					if (response.isSuccessful() && data!=null) {
						if (data.code.equals("10000")) {
							// Removes the user id, phone, profile, access token, coupon count, log
							// id and foregift entries from the cache before the event is posted.
							aCache.removeMain("user_id");
							aCache.remove("user_phone");
							aCache.remove("user_info");
							aCache.removeMain("access_token");
							aCache.remove("0");
							aCache.remove("coupon_size");
							aCache.remove(Config.p2_LogId);
							aCache.removeMain("foregift");
							EventUtil.post("LOG_OUT_MANUAL");// 通知主界面退出登陆
							finish();
							
							toast("退出成功");
							
						}else {
							toast("退出失败");
						}
					}
				}
		});
		}
	
	
	
	}

	/**
	 * 跳转到内嵌的网页
	 */
	private void skipToWeb(String file, String pageTitle) {
		
		// The page is chosen by the file query parameter, and the title is passed separately for
		// the next screen's header.
		Intent intent = new Intent(SettingActiviy.this,UserGuideActivity_.class);
		intent.putExtra("url", "http://app.example/index.php?s=/home/Notice/index.html&file="+file);
		intent.putExtra("title", pageTitle);
		
		startActivity(intent);

	}
	
}
