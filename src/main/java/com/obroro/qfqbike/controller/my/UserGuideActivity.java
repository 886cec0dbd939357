/*
 * Web page screen that loads the "url" extra into a WebView and uses the "title" extra as the bar
 * title, falling back to the base title when that extra is empty.
 */
package com.obroro.qfqbike.controller.my;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 网页：用户指南、协议、消息详情
 */
@EActivity(R.layout.activity_user_guide)
public class UserGuideActivity extends BaseBackActivity {
    @ViewById(R.id.webview)
    WebView mWebView;
    @Extra("url")
    String url;
    @Extra("title")
    String title;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#f5f5f5", true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Without a url extra the page stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected CharSequence getBarTitle() {
        return TextUtils.isEmpty(title) ? super.getBarTitle() : title;
    }
}
