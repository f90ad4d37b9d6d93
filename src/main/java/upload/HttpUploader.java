/*
 * Sends a string body by HTTP POST on the executor and hands back the reply text through a Task.
 * upload turns the body into UTF-8 bytes with String.valueOf, so a null body goes out as the text
 * null. post streams it in 8192-byte chunks, reports progress after each one, and fails on a
 * status outside 200 to 299. urlFor builds the target URL from baseUrl.
 */
package upload;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/** Uploads a body with an HTTP POST on executor; endpoints are resolved against baseUrl. */
public class HttpUploader {
    public final String baseUrl;
    public final Executor executor;

    public HttpUploader(String baseUrl, Executor executor) {
        this.baseUrl = baseUrl;
        this.executor = executor;
    }

    public URL urlFor(String endpoint) {
        try {
            // Resolution is relative: a base whose path lacks a trailing slash loses its last
            // segment, and an absolute endpoint replaces the base.
            return new URL(new URL(baseUrl), endpoint);
        } catch (MalformedURLException e) {
            // A malformed base or endpoint is thrown unchecked to the caller of urlFor.
            throw new IllegalArgumentException(e);
        }
    }

    /** The task gives the response body, or fails on an IO error or a status outside 2xx. */
    public Task upload(URL url, Object body, UploadInfo info, UploadProgressListener progress) {
        return Tasks.call(executor, () -> post(url, String.valueOf(body).getBytes(StandardCharsets.UTF_8), info, progress));
    }

    private static String post(URL url, byte[] body, UploadInfo info, UploadProgressListener progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length mode sets Content-Length in advance and streams without buffering the
            // whole body.
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", info.contentType);
            if (info.authToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + info.authToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                for (int sent = 0; sent < body.length; ) {
                    int count = Math.min(8192, body.length - sent);
                    out.write(body, sent, count);
                    sent += count;
                    // A 20000-byte body reports 8192, 16384, then 20000, each against a total of
                    // 20000.
                    progress.onProgress(sent, body.length);
                }
            }
            int status = connection.getResponseCode();
            // The IOException fails the Task; the error body is not read.
            if (status < 200 || status > 299) {
                throw new IOException("Upload failed with HTTP " + status);
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, read);
                }
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on every failure after the connection is opened.
            connection.disconnect();
        }
    }
}
