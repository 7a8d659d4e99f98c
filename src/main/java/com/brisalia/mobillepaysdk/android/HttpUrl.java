package com.brisalia.mobillepaysdk.android;

/**
 * HttpURL
 *
 */
public class HttpUrl {
    //网关地址, 可由系统属性 paysdk.gateway 另行指定
    private static final String gateway = System.getProperty("paysdk.gateway", "https://mapi.paygateway.example");
    //公网
    //alipay+
    //支付下单
    public static final String securepay = gateway + "/appTransaction/v2/securepay";
    //交易退款
    public static final String securepayRefund = gateway + "/appTransaction/v2/securepayRefund";
    //订单查询
    public static final String queryOrder = gateway + "/appTransaction/v2/securepay-reference-query";
    //币种汇率查询
    public static final String exchangeRate = gateway + "/appTransaction/v2/exchangerate";
}
