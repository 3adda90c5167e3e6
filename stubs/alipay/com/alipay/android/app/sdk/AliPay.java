// Stand-in for the Alipay payment service, a billing service that can't be had here: no payment
// is ever made, so every order answers unpaid.
package com.alipay.android.app.sdk;

import android.app.Activity;

public class AliPay {
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_UNPAID = "4000";

    public AliPay(Activity activity) {
    }

    /** Pays an order given as key="value" pairs joined by '&'; answers resultStatus={...};memo={...}. */
    public String pay(String orderInfo) {
        return "resultStatus={" + STATUS_UNPAID + "};memo={unpaid};result={" + orderInfo + "}";
    }
}
