// Stand-in for Umeng share (com.umeng.socialize, not served by any registry): only the members this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * One share: hands the text and link to the platform's app (ACTION_SEND, text/plain, to that app's
 * package) when that app is installed, and tells the callback; when it is not installed, the callback
 * hears an error saying so.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        if (platform == null) {
            fail(new IllegalStateException("没有选择分享平台"));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.setPackage(platform.getAppPackage());
        send.putExtra(Intent.EXTRA_TEXT, body());
        if (web != null && !TextUtils.isEmpty(web.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        }
        if (activity.getPackageManager().resolveActivity(send, 0) == null) {
            fail(new IllegalStateException("没有安装" + platform.getAppName() + "，无法分享"));
            return;
        }
        try {
            activity.startActivity(send);
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private String body() {
        StringBuilder sb = new StringBuilder();
        append(sb, web != null ? web.getTitle() : null);
        append(sb, web != null ? web.getDescription() : null);
        append(sb, text);
        append(sb, web != null ? web.toUrl() : null);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(part);
        }
    }

    private void fail(Throwable t) {
        if (callback != null) {
            callback.onError(platform, t);
        }
    }
}
