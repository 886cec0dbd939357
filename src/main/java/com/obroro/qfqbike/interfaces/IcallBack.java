/*
 * Callback that receives a list of WebView objects in one call.
 */
package com.obroro.qfqbike.interfaces;

import android.webkit.WebView;

import java.util.List;

public interface IcallBack {
    void callback(List<WebView> page);

}
