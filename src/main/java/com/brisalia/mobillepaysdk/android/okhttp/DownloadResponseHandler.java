/*
 * Callback contract for downloads: byte progress, then either the finished file or an error
 * message.
 */
package com.brisalia.mobillepaysdk.android.okhttp;

import java.io.File;

/**
 * DownloadResponseHandler
 */
public abstract class DownloadResponseHandler {

    public abstract void onFinish(File download_file);

    public abstract void onProgress(long currentBytes, long totalBytes);

    public abstract void onFailure(String error_msg);
}
