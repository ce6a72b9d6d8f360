/*
 * Stand-in for the JMessage SDK's VoiceContent: a voice message's file and length in seconds.
 * Messages live in this process, so the "download" hands back the local file.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class VoiceContent extends MessageContent {

    private final File file;
    private final int duration;

    public VoiceContent(File voice, int duration) throws FileNotFoundException {
        if (voice == null || !voice.isFile()) throw new FileNotFoundException(String.valueOf(voice));
        this.file = voice;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getLocalPath() {
        return file.getAbsolutePath();
    }

    public void downloadVoiceFile(Message message, DownloadCompletionCallback callback) {
        LocalFiles.answer(file, callback);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.voice;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("duration", duration).put("local_path", getLocalPath());
    }
}
