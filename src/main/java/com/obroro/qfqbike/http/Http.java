/*
 * Builds an OkHttp request from a path under Config.BASE_URL and a parameter map, either as a form
 * POST or as a GET with query parameters, and can add the saved access token as a "token" header.
 * The call runs asynchronously on the shared client. The delegate's showDialog runs first on the
 * main thread, and every result, success or failure, is posted back there, where hideDialog, end
 * and the callback run in that order. A cancelled call still gets hideDialog but skips end and the
 * callback.
 */
package com.obroro.qfqbike.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.http.core.HttpCancel;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.pref.ACache;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 请求: 表单 POST 或带查询参数的 GET 到 Config.BASE_URL + 路径,
 * JSON 结果由 fastjson 解析, 界面代理和回调都在主线程调用.
 */
public class Http {

	/**
	 * One client shared by every request: 15 seconds to connect and 30 seconds to read or write.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(30, TimeUnit.SECONDS)
			.build();

	public static <T> HttpCancel post(Context context, String url, HttpRequestParams params, HttpUIDelegate delegate, String message,
			boolean isNeedHmac, Class<T> clazz, ApiCallback<T> callback) {
		return request(context, true, url, params, delegate, message, isNeedHmac, clazz, callback);
	}

	public static <T> HttpCancel get(Context context, String url, HttpRequestParams params, HttpUIDelegate delegate, String message,
			boolean isNeedHmac, Class<T> clazz, ApiCallback<T> callback) {
		return request(context, false, url, params, delegate, message, isNeedHmac, clazz, callback);
	}

	/**
	 * 不做缓存, 直接请求
	 */
	public static <T> HttpCancel cacheApi(Context context, boolean post, String api_suffix, HttpRequestParams params, HttpUIDelegate delegate,
			String message, boolean isNeedHmac, boolean cacheable, boolean checkHmac, String keyPrefix, Class<T> clazz, long cacheTime,
			ApiCallback<T> callback) {
		// The cache-related arguments are ignored and the call goes straight to request.
		return request(context, post, api_suffix, params, delegate, message, isNeedHmac, clazz, callback);
	}

	private static <T> HttpCancel request(final Context context, boolean post, String path, HttpRequestParams params,
			final HttpUIDelegate delegate, final String message, boolean isNeedHmac, final Class<T> clazz, final ApiCallback<T> callback) {
		String url = Config.BASE_URL + path;
		// params must be non-null; an empty map sends an empty form or no query string.
		Map<String, String> map = params.getParams();
		Request.Builder builder = new Request.Builder();
		if (post) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : map.entrySet()) {
				form.add(e.getKey(), e.getValue());
			}
			builder.url(url).post(form.build());
		} else {
			// HttpUrl.parse returns null for a URL it cannot parse, so the base URL plus the path
			// must form a valid http or https URL.
			HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
			for (Map.Entry<String, String> e : map.entrySet()) {
				httpUrl.addQueryParameter(e.getKey(), e.getValue());
			}
			builder.url(httpUrl.build()).get();
		}
		// When isNeedHmac is set but no token has been saved, the request is sent without the
		// header.
		if (isNeedHmac) {
			String token = ACache.get(context).getMain("access_token");
			if (token != null) {
				builder.header("token", token);
			}
		}

		final Call call = client.newCall(builder.build());
		final HttpCancel cancel = new CallCancel(call);
		final Handler main = new Handler(Looper.getMainLooper());

		if (delegate != null) {
			Runnable start = new Runnable() {
				@Override
				public void run() {
					delegate.showDialog(cancel, message);
				}
			};
			// When called off the main thread, the dialog step is posted instead, so it may run
			// after the call has already started.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				start.run();
			} else {
				main.post(start);
			}
		}

		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				finish(new HttpResponse(0, null, e), null);
			}

			@Override
			public void onResponse(Call c, Response r) {
				HttpResponse response;
				T data = null;
				try {
					String body = r.body().string();
					response = new HttpResponse(r.code(), body, null);
					if (r.isSuccessful()) {
						try {
							// Only 2xx bodies are parsed. A parse failure is stored as the error,
							// so isSuccessful becomes false while the status code stays 2xx and
							// data stays null.
							data = JSON.parseObject(body, clazz);
						} catch (Exception e) {
							response.error = e;
						}
					}
				} catch (IOException e) {
					response = new HttpResponse(r.code(), null, e);
				} finally {
					r.body().close();
				}
				finish(response, data);
			}

			private void finish(final HttpResponse response, final T data) {
				main.post(new Runnable() {
					@Override
					public void run() {
						// hideDialog runs before the cancel check, so the delegate's count goes
						// down even for cancelled calls.
						if (delegate != null) {
							delegate.hideDialog(cancel, message);
						}
						if (call.isCanceled()) {
							return;
						}
						if (delegate != null) {
							delegate.end(response);
						}
						if (callback != null) {
							// destroy is true when the Activity that started the request is
							// already destroyed; any other kind of context always gives false.
							boolean destroy = context instanceof Activity && ((Activity) context).isDestroyed();
							callback.onApiCallback(response, data, destroy);
						}
					}
				});
			}
		});
		// The handle is returned at once, before any response arrives, so the caller can cancel
		// the call.
		return cancel;
	}

	/**
	 * okhttp Call 的取消句柄
	 */
	private static class CallCancel implements HttpCancel {
		private final Call call;

		CallCancel(Call call) {
			this.call = call;
		}

		@Override
		public void cancel() {
			call.cancel();
		}

		@Override
		public boolean isExecuted() {
			return call.isExecuted();
		}

		@Override
		public boolean isCanceled() {
			return call.isCanceled();
		}
	}
}
