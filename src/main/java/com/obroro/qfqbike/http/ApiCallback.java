/*
 * Result callback: the three-argument form, which Http calls on the main thread, drops the destroy
 * flag and forwards to the two-argument hook that subclasses override.
 */
package com.obroro.qfqbike.http;

import com.obroro.qfqbike.http.core.HttpResponse;

/**
 * 接口回调, 在主线程调用
 */
public abstract class ApiCallback<T> {

	protected void onApiCallback(HttpResponse response, T data) {
	}

	/**
	 * @param destroy 发起请求的界面是否已销毁
	 */
	public void onApiCallback(HttpResponse response, T data, boolean destroy) {
		onApiCallback(response, data);
	}
}
