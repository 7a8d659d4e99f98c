/*
 * Pays for a new order, queries it, refunds it and fetches a rate, printing each raw result. It
 * asserts nothing, so it passes whatever the gateway answers.
 */
package com.brisalia.mobillepaysdk.android;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 示例, 不是测试: 对一个新订单依次支付、查询、退款, 再查汇率. 网关见 README
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        BrisaliaPay pay = new BrisaliaPay(activity, "M001", "S01", "demo-token");
        // The reference is time-based, so repeated runs place different orders.
        String reference = "R" + System.currentTimeMillis();
        // Map.of gives an immutable map, so each form is copied into a mutable HashMap before it
        // is passed on.
        System.out.println("securepay: " + pay.securepay(new HashMap<>(Map.of("reference", reference, "amount", "12.50"))));
        System.out.println("orderState: " + pay.orderState(new HashMap<>(Map.of("reference", reference))));
        System.out.println("securepayRefund: " + pay.securepayRefund(new HashMap<>(Map.of("reference", reference, "amount", "12.50"))));
        System.out.println("exchangeRate: " + pay.exchangeRate(new HashMap<>(Map.of("date", "20261212"))));
    }
}
