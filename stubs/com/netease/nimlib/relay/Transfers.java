/* Stand-in for the IM client SDK (served by no registry here): see RelayClient. */
package com.netease.nimlib.relay;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File upload to and download from the relay, block by block, with progress. */
public final class Transfers {
    private static final int BLOCK = 64 * 1024;

    /** Told of the bytes done so far (from the calling thread). */
    public interface Progress {
        void update(long done, long total);
    }

    private Transfers() {
    }

    /** The MIME type for the file name, else application/octet-stream. */
    public static String mimeType(String name) {
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    /** Sends the file to the relay; its answer holds code, url, size and md5. */
    public static JsonObject upload(File file, String mimeType, RelayFuture<?> future, Progress progress)
            throws IOException {
        long total = file.length();
        String mime = mimeType == null || mimeType.isEmpty() ? mimeType(file.getName()) : mimeType;
        HttpURLConnection connection = RelayClient.open("/im/nos/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8")
                + "&mime=" + URLEncoder.encode(mime, "UTF-8"), RelayClient.session());
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(total);
        connection.setRequestProperty("Content-Type", mime);
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            copy(in, out, total, future, progress);
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        return RelayClient.read(connection);
    }

    /** Fetches the URL into the file (through a temporary file beside it). */
    public static void download(String url, File target, RelayFuture<?> future, Progress progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("download of " + url + " failed: HTTP " + code);
        }
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File part = new File(target.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            copy(in, out, connection.getContentLengthLong(), future, progress);
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void copy(InputStream in, OutputStream out, long total, RelayFuture<?> future, Progress progress)
            throws IOException {
        byte[] buffer = new byte[BLOCK];
        long done = 0;
        long reported = 0;
        progress.update(0, total);
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (future != null && future.isAborted()) {
                throw new InterruptedIOException("transfer aborted");
            }
            out.write(buffer, 0, n);
            done += n;
            // at most about a hundred reports per transfer, and always the last block
            if (done == total || total <= 0 || done - reported >= total / 100) {
                progress.update(done, total);
                reported = done;
            }
        }
        if (future != null && future.isAborted()) {
            throw new InterruptedIOException("transfer aborted");
        }
    }
}
