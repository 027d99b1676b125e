// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android is not served here).
// Billing is not rebuilt: this stand-in never takes money and always answers that the user
// cancelled, so no order is ever paid through it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers for the given order string with resultStatus "6001" (cancelled, nothing paid).
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Ignores both arguments; the real call shows Alipay's pay screen and blocks until the
        // user finishes.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available on this device; nothing was paid.");
        return result;
    }
}
