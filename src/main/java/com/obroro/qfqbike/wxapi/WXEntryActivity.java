/*
 * Inherits all WeChat callback handling from WXCallbackActivity and adds no code.
 */
package com.obroro.qfqbike.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
