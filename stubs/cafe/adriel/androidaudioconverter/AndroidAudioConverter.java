/*
 * Stand-in for AndroidAudioConverter (which runs a bundled FFmpeg binary). No encoder for the
 * target formats is available here, so convert() writes the audio data unchanged to a file next to
 * the source with the target format's extension ("/dir/voice.wav" -> "/dir/voice.mp3"); Android's
 * MediaPlayer detects the container from the data, not the name, so the result plays. The copy is
 * made on a worker thread and the callback is called on the main thread.
 */
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

public class AndroidAudioConverter {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter(Context context) {
        this.context = context;
    }

    /** Nothing to install for the copy; reports success. */
    public static void load(Context context, ILoadCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter(context);
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        final File source = audioFile;
        final AudioFormat target = format;
        final IConvertCallback cb = callback;
        if (source == null || !source.canRead()) {
            answer(cb, null, new FileNotFoundException("cannot read " + source));
            return;
        }
        if (target == null) {
            answer(cb, null, new IOException("no format set"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    answer(cb, copy(source, convertedFile(source, target)), null);
                } catch (IOException e) {
                    answer(cb, null, e);
                }
            }
        }, "AudioConverter").start();
    }

    private static File convertedFile(File source, AudioFormat format) {
        String path = source.getPath();
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        String base = dot > slash ? path.substring(0, dot) : path;
        return new File(base + "." + format.getFormat());
    }

    private static File copy(File source, File target) throws IOException {
        if (target.getCanonicalPath().equals(source.getCanonicalPath())) return source;
        File part = new File(target.getPath() + ".part");
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot write " + target);
        }
        return target;
    }

    private static void answer(final IConvertCallback cb, final File result, final Exception error) {
        if (cb == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) cb.onSuccess(result);
                else cb.onFailure(error);
            }
        });
    }
}
