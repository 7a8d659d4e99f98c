/*
 * Handler that receives the status code and the reply as a JSONObject; progress is ignored by
 * default.
 */
package com.brisalia.mobillepaysdk.android.okhttp;

import org.json.JSONObject;

/**
 * JsonResponseHandler
 */
public abstract class JsonResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, JSONObject response);

    public void onProgress(long currentBytes, long totalBytes) {
    }
}
