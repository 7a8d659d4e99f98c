/*
 * 替身 (stand-in): 支付网关. 在本机回环地址上用 JDK 的 HTTP 服务器代替真正的网关,
 * 接收 HttpUrl 四个路径上的表单 POST, 回答 JSON. 不进 SDK 的 jar.
 * 启动: java stubs/gateway/PayGateway.java PORT TOKEN RATE
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.function.Function;

public class PayGateway {
    private final String tokenMd5;
    private final String rate;
    //按 reference 保存的订单
    private final Map<String, Map<String, String>> orders = new HashMap<>();

    private PayGateway(String token, String rate) {
        this.tokenMd5 = md5(token);
        this.rate = rate;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("gateway on " + start(Integer.parseInt(args[0]), args[1], args[2]).getAddress());
    }

    public static HttpServer start(int port, String token, String rate) throws IOException {
        PayGateway gateway = new PayGateway(token, rate);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/appTransaction/v2/securepay", ex -> gateway.answer(ex, gateway::securepay));
        server.createContext("/appTransaction/v2/securepayRefund", ex -> gateway.answer(ex, gateway::refund));
        server.createContext("/appTransaction/v2/securepay-reference-query", ex -> gateway.answer(ex, gateway::query));
        server.createContext("/appTransaction/v2/exchangerate", ex -> gateway.answer(ex, gateway::exchangeRate));
        server.start();
        return server;
    }

    private Map<String, String> securepay(Map<String, String> form) {
        Map<String, String> order = new HashMap<>();
        order.put("reference", form.get("reference"));
        order.put("amount", form.getOrDefault("amount", form.get("rmbAmount")));
        order.put("status", "pending");
        orders.put(form.get("reference"), order);
        return reply("SUCCESS", "payInfo", "merchantNo=" + form.get("merchantNo") + "&reference=" + order.get("reference")
                + "&amount=" + order.get("amount") + "&currency=" + form.get("currency"));
    }

    private Map<String, String> refund(Map<String, String> form) {
        Map<String, String> order = orders.get(form.get("reference"));
        if (order == null) {
            return reply("FAIL", "retMsg", "unknown reference");
        }
        order.put("status", "refunded");
        return reply("SUCCESS", "reference", order.get("reference"),
                "refundAmount", form.getOrDefault("amount", form.getOrDefault("rmbAmount", order.get("amount"))));
    }

    private Map<String, String> query(Map<String, String> form) {
        Map<String, String> order = orders.get(form.get("reference"));
        if (order == null) {
            return reply("FAIL", "retMsg", "unknown reference");
        }
        return reply("SUCCESS", "reference", order.get("reference"), "amount", order.get("amount"), "status", order.get("status"));
    }

    private Map<String, String> exchangeRate(Map<String, String> form) {
        return reply("SUCCESS", "currency", form.get("currency"), "date", form.get("date"), "rate", rate);
    }

    private void answer(HttpExchange ex, Function<Map<String, String>, Map<String, String>> job) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        Map<String, String> reply = sign(form).equals(form.get("verifySign")) ? job.apply(form) : reply("FAIL", "retMsg", "verifySign mismatch");
        StringJoiner json = new StringJoiner(",", "{", "}");
        reply.forEach((k, v) -> json.add(quote(k) + ":" + quote(v)));
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    //非空字段 (verifySign 除外) 按名排序, key=value 以 & 连接, 再接 & 与私钥的 MD5, 取 MD5
    private String sign(Map<String, String> form) {
        StringJoiner fields = new StringJoiner("&");
        new TreeMap<>(form).forEach((k, v) -> {
            if (!k.equals("verifySign") && !v.isEmpty()) {
                fields.add(k + "=" + v);
            }
        });
        return md5(fields + "&" + tokenMd5);
    }

    private static Map<String, String> reply(String retCode, String... fields) {
        Map<String, String> reply = new HashMap<>();
        reply.put("retCode", retCode);
        for (int i = 0; i < fields.length; i += 2) {
            reply.put(fields[i], fields[i + 1]);
        }
        return reply;
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
