// Small billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), written from this app's callers.
// It never pays: every call answers resultStatus 6001 (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.d("print", getClass().getSimpleName() + ">>>>-----payV2 未支付-------->" + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
