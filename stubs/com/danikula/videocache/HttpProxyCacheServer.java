/*
 * Stand-in for danikula's AndroidVideoCache HttpProxyCacheServer. Instead of a local HTTP proxy it
 * caches whole files: getProxyUrl hands back a file:// URL of the cached copy when one is complete,
 * otherwise the original URL (which the player streams as is) while the file is fetched into the
 * cache directory in the background. The cache is kept under maxCacheSize by dropping the least
 * recently used files.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";

    private final File cacheDirectory;
    private final long maxCacheSize;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "video-cache");
            t.setDaemon(true);
            return t;
        }
    });
    private final Set<String> inFlight = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(File cacheDirectory, long maxCacheSize) {
        this.cacheDirectory = cacheDirectory;
        this.maxCacheSize = maxCacheSize;
    }

    /** A URL the player can open: the cached file when complete, else the original URL. */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return url;
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        // Unlike the library, nothing here serves the player: it reads the original URL over the
        // network while this class fetches the same file a second time, and the cached copy is
        // used only from the first call after that download has finished.
        startCaching(url, cached);
        return url;
    }

    public boolean isCached(String url) {
        return url != null && cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        String ext = "";
        if (path != null && path.lastIndexOf('.') > 0 && path.length() - path.lastIndexOf('.') <= 5) {
            ext = path.substring(path.lastIndexOf('.'));
        }
        return new File(cacheDirectory, md5(url) + ext);
    }

    private void startCaching(final String url, final File target) {
        if (!inFlight.add(url)) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, target);
                    trim();
                } catch (Exception e) {
                    Log.w(TAG, "caching " + url + " failed: " + e);
                } finally {
                    inFlight.remove(url);
                }
            }
        });
    }

    private void download(String url, File target) throws Exception {
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) throw new java.io.IOException("no cache dir " + cacheDirectory);
        File part = new File(target.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + code);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new java.io.IOException("cannot move " + part + " to " + target);
        }
    }

    /**
     * Drops least recently used cached files until the cache fits in maxCacheSize. Only files this
     * cache wrote (md5 name) count, as the directory may be shared with other files.
     */
    private void trim() {
        File[] files = cacheDirectory.listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile() && f.getName().matches("[0-9a-f]{32}(\\.[A-Za-z0-9]{1,4})?");
            }
        });
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxCacheSize) break;
            long length = f.length();
            if (f.delete()) total -= length;
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    public static final class Builder {
        private File cacheDirectory;
        private long maxCacheSize = 512L * 1024 * 1024;

        /** The context may be null when a cache directory is given. */
        public Builder(Context context) {
            if (context != null) cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            if (cacheDirectory == null) throw new IllegalStateException("no cache directory: give a context or cacheDirectory");
            return new HttpProxyCacheServer(cacheDirectory, maxCacheSize);
        }
    }
}
