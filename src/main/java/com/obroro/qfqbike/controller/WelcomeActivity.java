/*
 * Splash screen that waits three seconds and then opens the guide screen when the cache has no
 * "first" entry, otherwise the main screen, and finishes. onCreate sets the layout and a
 * transparent status bar, schedules the jump and stores "showpic" as "true". onDestroy removes the
 * pending jump so it cannot fire after the activity is gone. The back key is swallowed, so the
 * user cannot leave early.
 */
package com.obroro.qfqbike.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.util.StatusUtil;

public class WelcomeActivity extends BaseActivity {
	private Handler mHandler = new Handler();
	private Runnable mActRunnable = new Runnable() {

		@Override
		public void run() {
			// An empty or missing value means the guide has not been seen.
			String result = aCache.getMain("first");
			if(TextUtils.isEmpty(result)){
				startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
			}else{
				startActivity(new Intent(WelcomeActivity.this, MainActivity_.class));
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		StatusBarUtil.setTransparent(this);
		StatusUtil.setMiuiStatusBarDarkMode(this,true);
		initData();
		aCache.putMain("showpic", "true");
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	private void initData() {
		// The delay is 3000 ms. The runnable is kept in a field so onDestroy can remove this exact
		// callback.
		mHandler.postDelayed(mActRunnable, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mActRunnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;//直接返回
		} else
			return super.onKeyDown(keyCode, event);
	}
}
