/*
 * Wraps a raw result map and copies out its resultStatus and result entries.
 */
package com.obroro.qfqbike.model;

import java.util.Map;

/*
支付宝 PayTask.payV2 的结果
 */

public class AlipayResultModel {

    private String resultStatus;
    private String result;

    public AlipayResultModel(Map<String, String> rawResult) {
        // A null map leaves both fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
