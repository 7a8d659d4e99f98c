package com.brisalia.mobillepaysdk.android;

/**
 * HttpURL
 *
 */
public class HttpUrl {
    //公网
    //alipay+
    //支付下单
    public static final String securepay = "https://mapi.paygateway.example/appTransaction/v2/securepay";
    //交易退款
    public static final String securepayRefund = "https://mapi.paygateway.example/appTransaction/v2/securepayRefund";
    //订单查询
    public static final String queryOrder = "https://mapi.paygateway.example/appTransaction/v2/securepay-reference-query";
    //币种汇率查询
    public static final String exchangeRate = "https://mapi.paygateway.example/appTransaction/v2/exchangerate";
}
