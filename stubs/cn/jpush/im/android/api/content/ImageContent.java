/*
 * Stand-in for the JMessage SDK's ImageContent: an image message's file. Messages live in this
 * process, so the "download" of the original hands back the local file.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class ImageContent extends MessageContent {

    private final File file;

    public ImageContent(File image) throws FileNotFoundException {
        if (image == null || !image.isFile()) throw new FileNotFoundException(String.valueOf(image));
        this.file = image;
    }

    public String getLocalPath() {
        return file.getAbsolutePath();
    }

    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        LocalFiles.answer(file, callback);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("local_path", getLocalPath());
    }
}
