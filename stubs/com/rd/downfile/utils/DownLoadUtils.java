package com.rd.downfile.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the video kit's closed core (not served by any registry): downloads a URL to a file on
 * a thread of its own (to a temporary file when no path is given), reporting progress, the end, or a
 * cancel or failure.
 */
public class DownLoadUtils {
    private static final Set<DownLoadUtils> RUNNING = Collections.synchronizedSet(new HashSet<DownLoadUtils>());
    private final long id;
    private final String url, savePath;
    private boolean post;
    private volatile boolean cancelled;

    public DownLoadUtils(long id, String url, String savePath) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
    }

    /** true sends a POST, false a GET. */
    public void setMethod(boolean post) {
        this.post = post;
    }

    public void DownFile(final IDownFileListener listener) {
        RUNNING.add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = TextUtils.isEmpty(savePath) ? File.createTempFile("down", null) : new File(savePath);
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod(post ? "POST" : "GET");
                    long total = c.getContentLength(), done = 0;
                    int last = -1;
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            int p = total > 0 ? (int) (done * 100 / total) : 0;
                            if (p != last) {
                                listener.onProgress(id, last = p);
                            }
                        }
                    } finally {
                        c.disconnect();
                    }
                    if (!cancelled) {
                        listener.Finished(id, file.getPath());
                        return;
                    }
                } catch (IOException e) {
                    // reported as a cancel below
                } finally {
                    RUNNING.remove(DownLoadUtils.this);
                }
                if (file != null) {
                    file.delete();
                }
                listener.Canceled(id);
            }
        }).start();
    }

    public static void forceCancelAll() {
        synchronized (RUNNING) {
            for (DownLoadUtils d : RUNNING) {
                d.cancelled = true;
            }
        }
    }
}
