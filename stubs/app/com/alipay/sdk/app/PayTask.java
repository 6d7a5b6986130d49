// Stand-in for the Alipay SDK's PayTask (a billing service this build can't reach). payV2 answers as
// the SDK does when nothing was paid (resultStatus 6001, "user cancelled"), unless a test sets nextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** resultStatus of the next answers; 9000 would be a paid order. */
    public static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(nextResultStatus) ? "" : "Alipay is not available (stand-in)");
        return result;
    }
}
