// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served; the real one waits for the
// Alipay app or its web page). Answers unpaid unless a test's own call paid that order.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class PayTask {
    private static final Set<String> paidOrders = new HashSet<>();

    public PayTask(Activity activity) {
    }

    /** A test's own payment of an order. */
    public static synchronized void paid(String orderInfo) {
        paidOrders.add(orderInfo);
    }

    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            if (paidOrders.remove(orderInfo)) {
                return "resultStatus={9000};memo={};result={" + orderInfo + "}";
            }
        }
        return "resultStatus={6001};memo={not paid};result={}";
    }
}
