/*
 * Sends form POSTs synchronously through a single shared OkHttpClient held by an eagerly built
 * singleton, and hands each outcome to the caller's handler. A non-2xx status or an I/O error goes
 * to onFailure. A successful body goes to onSuccess, as raw text or as a parsed JSONObject
 * depending on the handler's runtime type.
 */
package com.brisalia.mobillepaysdk.android.okhttp;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttpUtils
 */
public class OkHttpUtils {

    private static final OkHttpUtils INSTANCE = new OkHttpUtils();

    /**
     * An OkHttpClient holds its own connection and thread pools, so sharing one instance lets all
     * calls reuse connections.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpUtils get() {
        return INSTANCE;
    }

    /**
     * 表单 POST, 同步执行: 返回前已回调 responseHandler
     **/
    public void post(Context context, String url, Map<String, String> params,
                     IResponseHandler responseHandler) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).tag(context).build();
        // execute() blocks the calling thread until the response arrives, and try-with-resources
        // closes the response on every path.
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so that a JSON parse failure can quote it.
            // It is read whole into memory.
            String text = response.body().string();
            if (!response.isSuccessful()) {
                responseHandler.onFailure(response.code(), "fail status=" + response.code());
            } else if (responseHandler instanceof RawResponseHandler) {
                ((RawResponseHandler) responseHandler).onSuccess(response.code(), text);
            } else if (responseHandler instanceof JsonResponseHandler) {
                try {
                    ((JsonResponseHandler) responseHandler).onSuccess(response.code(), new JSONObject(text));
                } catch (JSONException e) {
                    // A 200 whose body is not a JSON object still ends in onFailure, with the real
                    // status and the raw text.
                    responseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + text);
                }
            }
        } catch (IOException e) {
            // Status 0 stands for "no usable HTTP response", for example a refused connection or a
            // body read that failed part way.
            responseHandler.onFailure(0, e.toString());
        }
    }
}
