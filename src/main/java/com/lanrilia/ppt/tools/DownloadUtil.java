/*
 * Streams a URL's body into a file through one OkHttpClient shared by a singleton. download
 * enqueues the call and returns at once. On the network thread it checks the status and the
 * folder, then copies the body in 8 KB chunks while reporting percent progress. It then calls
 * onDownloadSuccess, or onDownloadFailed on a failed call or any IOException.
 */
package com.lanrilia.ppt.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into a folder under the name of the URL's last path segment. The listener is
 * called on the download's own background thread.
 */
public class DownloadUtil {

    private static final DownloadUtil downloadUtil = new DownloadUtil();
    private final OkHttpClient client = new OkHttpClient();

    public static DownloadUtil get() {
        return downloadUtil;
    }

    public void download(String url, String saveDir, OnDownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // pathSegments() are already URL-decoded.
                List<String> segments = call.request().url().pathSegments();
                File dir = new File(saveDir);
                try (ResponseBody body = response.body()) {
                    // A non-2xx status, or a folder that neither exists nor can be created, ends
                    // as a failure before any file is opened.
                    if (!response.isSuccessful() || (!dir.isDirectory() && !dir.mkdirs())) {
                        throw new IOException("download failed: " + response.code());
                    }
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, segments.get(segments.size() - 1)))) {
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                            sum += len;
                            // Progress is the bytes so far over the Content-Length, so 4096 of
                            // 8192 gives 50. An unknown length is -1, and then progress stays 0.
                            // The value is sent after every chunk and often repeats.
                            listener.onDownloading(total > 0 ? (int) (sum * 100 / total) : 0);
                        }
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed();
                    return;
                }
                // Runs only after the try blocks have closed the file and the body.
                listener.onDownloadSuccess();
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
