// Stand-in for the Alipay SDK's PayTask (not served by any registry): answers unpaid unless a test sets "9000".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String resultStatus = "6001";

    // Test hook: the resultStatus the next payments answer ("9000" paid, "6001" cancelled, ...).
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Unlike Alipay's, this runs no payment; setResultStatus decides the answer.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "支付失败";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
    }
}
