package com.obroro.qfqbike;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置
 */
public class Config {

    /**
     * 服务器地址: 系统属性 "qfqbike.server", 默认本机
     */
    public static String BASE_URL = System.getProperty("qfqbike.server", "http://127.0.0.1:8088");

    /**
     * 微信开放平台 AppID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 蓝牙开锁订单号在缓存中的键
     */
    public static final String p2_LogId = "p2_LogId";

    /**
     * 帮助页面: 充值问题
     */
    public static final String recharge = "recharge_problem";

    /**
     * 帮助页面: 退还押金
     */
    public static final String return_deposite_way = "return_deposite_way";

    /**
     * 接口返回码 -> 提示信息 (服务器没有返回 codeMsg 时使用)
     */
    public static final Map<String, String> raCodeMsg = new HashMap<>();

    static {
        // Every API callback on the map page treats code "10000" as success; for any other code it
        // shows the server's codeMsg.
        raCodeMsg.put("10000", "操作成功");
    }
}
