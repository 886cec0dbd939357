/*
 * Shows one shared ProgressDialog while requests that carry a waiting message run, and counts
 * those requests so the dialog closes only after the last one ends. When a finished request has
 * failed, it toasts an error message.
 */
package com.obroro.qfqbike.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.http.core.HttpCancel;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.util.Refer;

import java.io.IOException;

/**
 * 默认界面代理: 有提示文字时显示 ProgressDialog, 请求失败时 Toast 提示
 */
public class DefaultHttpUIDelegate implements HttpUIDelegate {

	protected final Context context;
	protected final Refer<Toast> toast;
	private ProgressDialog dialog;
	/**
	 * Number of started requests that are still holding the dialog open.
	 */
	private int showing;

	public DefaultHttpUIDelegate(Context context, Refer<Toast> toast) {
		this.context = context;
		this.toast = toast;
	}

	@Override
	public void showDialog(HttpCancel cancel, String message) {
		// An empty message or a non-Activity context shows nothing; hideDialog also ignores empty
		// messages, so each show and hide stay paired.
		if (TextUtils.isEmpty(message) || !(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		showing++;
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void hideDialog(HttpCancel cancel, String message) {
		if (TextUtils.isEmpty(message) || dialog == null) {
			return;
		}
		if (showing > 0) {
			showing--;
		}
		// Two overlapping requests raise the count to 2, and the dialog closes only when both have
		// finished and the count is back at 0.
		if (showing == 0) {
			dismiss();
		}
	}

	@Override
	public void end(HttpResponse response) {
		if (response == null || response.isSuccessful()) {
			return;
		}
		// An IOException means a network failure; any other failure, including non-2xx codes and
		// parse errors, gives the service error text.
		int msg = response.error instanceof IOException ? R.string.error_not_network : R.string.error_service;
		toast(context.getString(msg));
	}

	/**
	 * 关闭等待框 (界面销毁时)
	 */
	public void end() {
		showing = 0;
		dismiss();
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已经移除
			}
		}
	}

	protected void toast(String msg) {
		if (toast == null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// With a shared holder, one Toast is reused and only its text is replaced, so a new
		// message replaces the old one instead of queuing behind it.
		if (toast.obj == null) {
			toast.obj = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.obj.setText(msg);
		}
		toast.obj.show();
	}
}
