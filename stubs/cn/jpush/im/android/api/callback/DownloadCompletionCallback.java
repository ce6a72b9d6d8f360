/*
 * Stand-in for the JMessage SDK's DownloadCompletionCallback: the file of an image or voice
 * message (0 and the file on success).
 */
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

    public DownloadCompletionCallback() {
    }

    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
