/*
 * 替身 (stand-in): 支付宝 SDK 的 PayTask, 真正的只以 .aar 发布. 不付款, 回答未支付 "6001",
 * 除非测试自己调用 setResultStatus. 不进 SDK 的 jar.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * orderInfo is ignored here; the real payV2 runs the Alipay payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
