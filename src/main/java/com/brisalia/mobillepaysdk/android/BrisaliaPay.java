/*
 * Signs merchant requests and posts them to the payment gateway, then returns a string built from
 * the reply. Each public call adds merchantNo and storeNo (and sometimes vendor and currency) to
 * the caller's map, builds a sorted key=value string through getSort, appends the MD5 of the
 * token, and stores the MD5 of the whole as verifySign. Callbacks of a RawResponseHandler write
 * resultStr, a field shared by all four calls on one instance, and each method returns what
 * resultStr holds once post returns.
 */
package com.brisalia.mobillepaysdk.android;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.brisalia.mobillepaysdk.android.okhttp.OkHttpUtils;
import com.brisalia.mobillepaysdk.android.okhttp.RawResponseHandler;
import com.brisalia.mobillepaysdk.android.utils.MD5Utils;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrisaliaPay {
    //专属码
    private String mchnNo;
    //店铺号
    private String storeNo;
    //私钥
    private String token;
    // 用于回显
    private String resultStr = null;
    //上下文
    private Activity mContext;

    /**
     * The Activity is used both for HTTP posts and for PayTask; the token is only ever used
     * through its MD5 digest, never put into the map itself.
     */
    public BrisaliaPay(Activity context, String merchantNo, String store,
                       String accessToken) {
        Log.e("paysdk", "BrisaliaPay初始化");
        this.mContext = context;
        this.mchnNo = merchantNo;
        this.storeNo = store;
        this.token = accessToken;
    }

    /**
     * 支付下单
     **/
    public String securepay(Map<String, String> paramsMap) {
        String md5 = MD5Utils.getStrMD5(token);
        // The caller's map is changed in place: these keys and verifySign stay in it afterwards,
        // and values set here replace any the caller gave.
        paramsMap.put("merchantNo", mchnNo);
        paramsMap.put("storeNo", storeNo);
        paramsMap.put("terminal", "APP");
        paramsMap.put("vendor","alipay");
        paramsMap.put("currency","USD");
        // Only keys in getSort's type 1 list are signed; other entries are posted unsigned.
        // Example with amount=10 and reference=R1:
        // amount=10&currency=USD&merchantNo=M&reference=R1&storeNo=S&terminal=APP&vendor=alipay&<token
        // md5>.
        String md5str = getSort(1, paramsMap) + "&" + md5;
        paramsMap.put("verifySign", MD5Utils.getStrMD5(md5str));

        Log.i("paysdk", "paramsMap:" + paramsMap);
        //清掉上一次的结果: 下单失败时不回显它
        resultStr = null;
        OkHttpUtils
                .get()
                .post(mContext, HttpUrl.securepay,
                        paramsMap, new RawResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                Log.i("paysdk", "response：" + response);
                                // An empty body or a retCode other than SUCCESS leaves resultStr
                                // at null.
                                if (response != null && response.length() > 0) {
                                    try {
                                        JSONObject jo = new JSONObject(response);
                                        // getString throws JSONException when retCode or payInfo
                                        // is missing; the catch only prints it, so resultStr stays
                                        // null.
                                        if (jo.getString("retCode").equals("SUCCESS")) {
                                            final String payInfo = jo.getString("payInfo");
                                            if (payInfo != null && payInfo.length() > 0) {
                                                Runnable payRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PayTask alipay = new PayTask(mContext);
                                                        Map<String, String> result = alipay.payV2(payInfo, true);
                                                        Log.i("paysdk", "支付结果：" + result.toString());
                                                        // Only resultStatus is kept from the result map; the
                                                        // rest is just logged.
                                                        resultStr = result.get("resultStatus");
                                                    }
                                                };
                                                Thread payThread = new Thread(payRunnable);
                                                payThread.start();
                                                // join holds this callback until payV2 has finished
                                                // and resultStatus is stored; an interrupt ends the
                                                // wait early and is only printed.
                                                payThread.join();
                                            }
                                        }
                                    } catch (JSONException | InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                // The error text takes the place of a status in the returned JSON.
                                resultStr = error_msg;
                            }
                        });
        JSONObject responseJO = new JSONObject();
        try {
            // org.json removes a key whose value is put as null, so with no result this returns
            // {}.
            responseJO.put("resultStatus", resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseJO.toString();
    }

    /**
     * 退款
     **/
    public String securepayRefund(Map<String, String> paramsMap) {
        String md5 = MD5Utils.getStrMD5(token);
        paramsMap.put("merchantNo", mchnNo);
        paramsMap.put("storeNo", storeNo);
        // Signed keys, in order: amount, merchantNo, reference, rmbAmount, storeNo.
        String md5str_sp = getSort(2, paramsMap) + "&" + md5;
        paramsMap.put("verifySign", MD5Utils.getStrMD5(md5str_sp));

        OkHttpUtils
                .get()
                .post(mContext, HttpUrl.securepayRefund,
                        paramsMap, new RawResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                Log.i("paysdk", "securepayRefund_response：" + response);
                                //退款返回结果正确或错误都是回显
                                resultStr = response;
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Log.i("paysdk", "securepayRefund_error_msg:" + error_msg);
                                resultStr = error_msg;
                            }
                        });
        // resultStr is not cleared first here, so this returns whatever a handler last stored on
        // this instance, raw body or error text.
        return resultStr;
    }


    /**
     * 查询订单
     **/
    public String orderState(Map<String, String> paramsMap) {
        String md5 = MD5Utils.getStrMD5(token);
        paramsMap.put("merchantNo", mchnNo);
        paramsMap.put("storeNo", storeNo);
        // Only three keys are signed, e.g. merchantNo=M&reference=R1&storeNo=S&<token md5>.
        String md5str_sp = getSort(3, paramsMap) + "&" + md5;
        paramsMap.put("verifySign", MD5Utils.getStrMD5(md5str_sp));

        OkHttpUtils
                .get()
                .post(mContext, HttpUrl.queryOrder,
                        paramsMap, new RawResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                Log.i("paysdk", "orderState_response：" + response);
                                resultStr = response;
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Log.i("paysdk", "orderState_error_msg:" + error_msg);
                                resultStr = error_msg;
                            }
                        });
        // Same as refund: the last stored response or error text.
        return resultStr;
    }

    /**
     * 查询币种汇率
     **/
    public String exchangeRate(Map<String, String> paramsMap) {
        String md5 = MD5Utils.getStrMD5(token);
        paramsMap.put("merchantNo", mchnNo);
        paramsMap.put("storeNo", storeNo);
        paramsMap.put("vendor","alipay");
        paramsMap.put("currency","USD");
        // Signed order is currency, date, merchantNo, storeNo, vendor; vendor is set above, so the
        // string ends with vendor=alipay.
        String md5str_sp = getSort(4, paramsMap) + "&" + md5;
        paramsMap.put("verifySign", MD5Utils.getStrMD5(md5str_sp));

        OkHttpUtils
                .get()
                .post(mContext, HttpUrl.exchangeRate,
                        paramsMap, new RawResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                Log.i("paysdk", "exchangeRate_response：" + response);
                                resultStr = response;
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Log.i("paysdk", "exchangeRate_error_msg:" + error_msg);
                                resultStr = error_msg;
                            }
                        });
        // Same as refund: the last stored response or error text.
        return resultStr;
    }

    /**
     * 参数key值按照首字母排序
     **/
    public static String getSort(int apiType, Map<String, String> map) {
        try {
            Log.i("paysdk", "map：" + map);
            String[] array = null;
            // An apiType outside 1 to 4 leaves array null, so Arrays.sort throws and the catch
            // below applies.
            if (apiType == 1) {  //securepay
                array = new String[]{"merchantNo", "storeNo", "currency", "rmbAmount", "amount", "vendor", "ipnUrl", "terminal", "timeout", "goodsInfo", "reference"};
            } else if(apiType==2){ //securepayRefund
                array = new String[]{"merchantNo", "storeNo", "rmbAmount", "amount", "reference"};
            } else if(apiType==3){ //orderState
                array = new String[]{"merchantNo", "storeNo", "reference"};
            } else if(apiType==4){ //exchangeRate
                array = new String[]{"merchantNo", "storeNo","currency","date","vendor"};
            }
            // Sorting makes the signed order depend only on the key list, not on map iteration;
            // type 1 becomes amount, currency, goodsInfo, ipnUrl, merchantNo, reference,
            // rmbAmount, storeNo, terminal, timeout, vendor.
            Arrays.sort(array);
            StringBuffer md5 = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                // Null or empty values are skipped with no separator, so an absent key drops out
                // of the string.
                if (map.get(array[i]) == null || map.get(array[i]) == ""
                        || map.get(array[i]).length() <= 0) {
                } else {
                    // The & is left off only at the last array position, so if that key is absent
                    // the string ends with &, as for types 2 and 3 when storeNo is empty.
                    if (i < array.length - 1) {
                        md5.append(array[i]).append("=")
                                .append(map.get(array[i])).append("&");
                    } else {
                        md5.append(array[i]).append("=")
                                .append(map.get(array[i]));
                    }
                }
            }
            return md5.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; callers then concatenate the text null in place of the
        // sorted string.
        return null;
    }
}
