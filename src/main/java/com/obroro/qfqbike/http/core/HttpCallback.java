/*
 * Single-method callback through which an HttpResponse is handed to the caller.
 */
package com.obroro.qfqbike.http.core;

/**
 * HTTP回调对象
 */
public interface HttpCallback {
    void onCallback(HttpResponse httpResponse);
}
