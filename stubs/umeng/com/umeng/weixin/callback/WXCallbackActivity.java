// Stand-in for Umeng share's WeChat callback (com.umeng.weixin, not served by any registry): only the members this app calls.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity WeChat returns to after a share (the app's wxapi.WXEntryActivity extends it). Shares here
 * are handed over with a plain Intent and report on the spot, so nothing waits for this answer: it closes.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
