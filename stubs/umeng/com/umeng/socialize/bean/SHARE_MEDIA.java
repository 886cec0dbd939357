// Stand-in for Umeng share (com.umeng.socialize, not served by any registry): only the members this app calls.
package com.umeng.socialize.bean;

/** The platforms a share can go to, with the app that takes it. */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "微信"),
    QQ("com.tencent.mobileqq", "QQ"),
    QZONE("com.tencent.mobileqq", "QQ");

    private final String appPackage;
    private final String appName;

    SHARE_MEDIA(String appPackage, String appName) {
        this.appPackage = appPackage;
        this.appName = appName;
    }

    /** The package of the app that takes shares to this platform. */
    public String getAppPackage() {
        return appPackage;
    }

    public String getAppName() {
        return appName;
    }
}
