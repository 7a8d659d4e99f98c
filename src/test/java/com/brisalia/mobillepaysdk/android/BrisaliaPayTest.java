/*
 * Runs BrisaliaPay under Robolectric against a PayGateway on a loopback port, and covers field
 * sorting, payment, refund, order query, exchange rate, a wrong token and OkHttpUtils' handler
 * dispatch. The gateway starts once per class with token "token-1" and rate "7.1", and it keeps
 * its orders for the whole class. Each test therefore places its own reference, P1 to P5, so that
 * tests do not see each other's orders.
 */
package com.brisalia.mobillepaysdk.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brisalia.mobillepaysdk.android.okhttp.JsonResponseHandler;
import com.brisalia.mobillepaysdk.android.okhttp.OkHttpUtils;
import com.brisalia.mobillepaysdk.android.okhttp.RawResponseHandler;
import com.sun.net.httpserver.HttpServer;

import gateway.PayGateway;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrisaliaPayTest {
    private static HttpServer gateway;
    private static String base;

    // HttpUrl 在类加载时读一次 paysdk.gateway: 在任何任务之前设好
    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back on the next line to build the
        // base URL.
        gateway = PayGateway.start(0, "token-1", "7.1");
        base = "http://127.0.0.1:" + gateway.getAddress().getPort();
        System.setProperty("paysdk.gateway", base);
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop(0);
    }

    /**
     * Builds a fresh Activity per call. Only the token varies, and it decides whether the gateway
     * accepts the requests.
     */
    private static BrisaliaPay pay(String token) {
        return new BrisaliaPay(Robolectric.buildActivity(Activity.class).get(), "M001", "S01", token);
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException when
     * it reads the value for the last key.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void getSortJoinsSortedNonEmptyFieldsOfTheJob() {
        // Traced: rmbAmount is dropped because it is empty, and note is dropped although it is
        // non-empty. The remaining fields are joined in name order: amount, merchantNo, reference,
        // storeNo.
        assertEquals("amount=5&merchantNo=M001&reference=R1&storeNo=S01", BrisaliaPay.getSort(2,
                params("storeNo", "S01", "reference", "R1", "rmbAmount", "", "merchantNo", "M001", "amount", "5", "note", "x")));
    }

    @Test
    public void securepayReturnsThePaymentResult() throws Exception {
        // The status is static in PayTask, so it stays set for the tests that run after this one.
        // The test expects securepay to return it as resultStatus.
        PayTask.setResultStatus("9000");
        String result = pay("token-1").securepay(params("reference", "P1", "amount", "12.50"));
        assertEquals("9000", new JSONObject(result).getString("resultStatus"));
    }

    @Test
    public void refundOfAPlacedOrder() throws Exception {
        BrisaliaPay pay = pay("token-1");
        // A refund needs an order the gateway already holds, so the same reference is paid first.
        pay.securepay(params("reference", "P2", "amount", "8.00"));
        JSONObject refund = new JSONObject(pay.securepayRefund(params("reference", "P2", "amount", "8.00")));
        assertEquals("SUCCESS", refund.getString("retCode"));
        assertEquals("8.00", refund.getString("refundAmount"));
    }

    @Test
    public void orderStateOfAPlacedOrder() throws Exception {
        BrisaliaPay pay = pay("token-1");
        // The order is placed with rmbAmount only, and the query is expected to report that value
        // as amount.
        pay.securepay(params("reference", "P3", "rmbAmount", "66.00"));
        JSONObject state = new JSONObject(pay.orderState(params("reference", "P3")));
        assertEquals("pending", state.getString("status"));
        assertEquals("66.00", state.getString("amount"));
    }

    @Test
    public void exchangeRateOfADate() throws Exception {
        // "7.1" is the rate passed to PayGateway.start, and the date comes back exactly as it was
        // sent.
        JSONObject rate = new JSONObject(pay("token-1").exchangeRate(params("date", "20261212")));
        assertEquals("7.1", rate.getString("rate"));
        assertEquals("20261212", rate.getString("date"));
    }

    @Test
    public void wrongTokenIsRefusedAndStartsNoPayment() throws Exception {
        PayTask.setResultStatus("9000");
        BrisaliaPay pay = pay("wrong");
        // A rejected payment yields "{}", and the order is unknown to the gateway afterwards, so a
        // query fails.
        assertEquals("{}", pay.securepay(params("reference", "P4", "amount", "1.00")));
        assertEquals("FAIL", new JSONObject(pay.orderState(params("reference", "P4"))).getString("retCode"));
        // 拒绝时不回显上一次调用的结果
        assertEquals("{}", pay.securepay(params("reference", "P5", "amount", "1.00")));
    }

    @Test
    public void unknownReferenceFails() throws Exception {
        JSONObject refund = new JSONObject(pay("token-1").securepayRefund(params("reference", "NONE")));
        assertEquals("unknown reference", refund.getString("retMsg"));
    }

    @Test
    public void postHandsNon2xxToOnFailureAndJsonToJsonHandler() {
        // Array slots carry the results out of the anonymous handlers. This works because post
        // returns only after it has called the handler.
        final Object[] got = new Object[2];
        // No context is registered at /nowhere, so the JDK HttpServer answers 404, which must
        // reach onFailure.
        OkHttpUtils.get().post(null, base + "/nowhere", params(), new RawResponseHandler() {
            public void onSuccess(int statusCode, String response) {
            }

            public void onFailure(int statusCode, String error_msg) {
                got[0] = statusCode;
            }
        });
        // An empty form has no verifySign. The expected answer is a 200 whose JSON carries retCode
        // FAIL, so it reaches onSuccess, not onFailure.
        OkHttpUtils.get().post(null, HttpUrl.exchangeRate, params(), new JsonResponseHandler() {
            public void onSuccess(int statusCode, JSONObject response) {
                got[1] = response.optString("retCode");
            }

            public void onFailure(int statusCode, String error_msg) {
            }
        });
        assertEquals(404, got[0]);
        assertEquals("FAIL", got[1]);
    }
}
