package com.obroro.qfqbike.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数 (表单参数 / 查询参数)
 */
public class HttpRequestParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

	/**
	 * 值为 String / int / double 等, 按 String.valueOf 转换; null 不发送
	 */
	public void put(String key, Object value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, String.valueOf(value));
		}
	}

	public Map<String, String> getParams() {
		return params;
	}
}
