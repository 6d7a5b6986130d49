// Stand-in for the Alipay SDK's PayTask (a billing service this build can't reach). payV2 always answers as
// the SDK does when nothing was paid (resultStatus 6001, "user cancelled").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * The activity is ignored here.
     */
    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and isShowPayLoading are ignored, unlike the SDK, which submits that order.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available (stand-in)");
        return result;
    }
}
