/*
 * Part of the JMessage stand-in (no SDK counterpart): answers a download callback with a local
 * file, on the main thread.
 */
package cn.jpush.im.android.api.content;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;

final class LocalFiles {

    private LocalFiles() {
    }

    static void answer(final File file, final DownloadCompletionCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (file.isFile()) callback.onComplete(0, "Success", file);
                else callback.onComplete(cn.jpush.im.android.api.model.InProcessStore.ERR_FILE_NOT_FOUND, "file not found: " + file, null);
            }
        });
    }
}
