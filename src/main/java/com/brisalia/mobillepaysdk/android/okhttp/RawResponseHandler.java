/*
 * Handler that receives the status code and the reply as a String; progress is ignored.
 */
package com.brisalia.mobillepaysdk.android.okhttp;

/**
 * RawResponseHandler
 */
public abstract class RawResponseHandler implements IResponseHandler {
	
    public abstract void onSuccess(int statusCode, String response);

    public void onProgress(long currentBytes, long totalBytes) {
    }
}
