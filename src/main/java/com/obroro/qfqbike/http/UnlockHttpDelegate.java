/*
 * UI delegate that keeps a Handler and a bike number for later use; it adds no behaviour of its
 * own, so dialogs and error toasts work as in its parent.
 */
package com.obroro.qfqbike.http;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obroro.qfqbike.util.Refer;

/**
 * 网络开锁请求的界面代理: 记住开锁界面的 Handler 和单车编号
 */
public class UnlockHttpDelegate extends DefaultHttpUIDelegate {

	protected final Handler handler;
	protected final String bike_num;

	public UnlockHttpDelegate(Context context, Refer<Toast> toast, Handler handler, String bike_num) {
		super(context, toast);
		this.handler = handler;
		this.bike_num = bike_num;
	}
}
