/*
 * Progress and failure callbacks shared by the raw and JSON response handlers.
 */
package com.brisalia.mobillepaysdk.android.okhttp;

/**
 * IResponseHandler
 */
public interface IResponseHandler {
	void onProgress(long currentBytes, long totalBytes);

	void onFailure(int statusCode, String error_msg);
}
