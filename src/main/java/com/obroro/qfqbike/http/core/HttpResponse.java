package com.obroro.qfqbike.http.core;

/**
 * HTTP 请求结果
 */
public class HttpResponse {
	/** HTTP 状态码, 0 表示没有得到响应 */
	public int code;
	/** 响应内容 */
	public String body;
	/** 网络错误或解析错误 */
	public Exception error;

	public HttpResponse(int code, String body, Exception error) {
		this.code = code;
		this.body = body;
		this.error = error;
	}

	/**
	 * 得到 2xx 响应且内容解析成功
	 */
	public boolean isSuccessful() {
		return error == null && code >= 200 && code < 300;
	}
}
