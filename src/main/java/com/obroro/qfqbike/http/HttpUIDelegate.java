package com.obroro.qfqbike.http;

import com.obroro.qfqbike.http.core.HttpCancel;
import com.obroro.qfqbike.http.core.HttpResponse;

/**
 * 请求的界面代理: 请求开始/结束时由 Http 在主线程调用
 */
public interface HttpUIDelegate {

	/**
	 * 请求开始, message 非空时显示等待框
	 */
	void showDialog(HttpCancel cancel, String message);

	/**
	 * 请求结束, 关闭 showDialog 打开的等待框
	 */
	void hideDialog(HttpCancel cancel, String message);

	/**
	 * 请求结果 (失败时提示)
	 */
	void end(HttpResponse response);
}
