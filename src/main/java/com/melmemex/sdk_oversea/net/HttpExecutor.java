/*
 * Runs each request synchronously on the calling thread. execute and downloadBytes share send,
 * which builds the URL or form body, opens the connection through open with the request's headers
 * and reads the reply through readBody. upload builds a multipart body in memory and posts it
 * through the same open and readBody. Every path disconnects in finally and turns an IOException
 * into null.
 */
package com.melmemex.sdk_oversea.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Sends HttpRequests over HttpURLConnection. Every failure (no connection, an HTTP error status,
 * an unreadable file) gives null, which ApiClient treats as an empty reply.
 */
public final class HttpExecutor {
    private static final String TAG = "HttpExecutor";
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Milliseconds; a read may wait twice as long as a connect.
     */
    private static final int READ_TIMEOUT = 30000;

    /**
     * POST sends the encoded params as a form body; GET appends them to the URL. Returns the
     * reply body as UTF-8 text.
     */
    public String execute(HttpRequest request) {
        byte[] body = send(request);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * Returns the reply body as bytes, or null on failure.
     */
    public byte[] downloadBytes(HttpRequest request) {
        return send(request);
    }

    /**
     * Posts the params as multipart/form-data text fields and the file at path under the given
     * field name; returns the reply body as UTF-8 text.
     */
    public String upload(String url, Map<String, String> params, String field, String path) {
        // A random boundary, so the file's bytes are unlikely to contain it and end a part early.
        String boundary = "----SdkBoundary" + Long.toHexString(new SecureRandom().nextLong());
        HttpURLConnection conn = null;
        try {
            File file = new File(path);
            // The whole body, file included, is built in memory first so its exact length is known
            // for fixed-length streaming below; a file costs its own size in memory.
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Fields with null values are left out.
                    if (param.getValue() != null) {
                        writeText(form, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
                    }
                }
            }
            writeText(form, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // A missing or unreadable file throws here, before any connection is opened, and the
            // call returns null.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, form);
            } finally {
                in.close();
            }
            // The CRLF ends the file part; the trailing -- marks the last boundary.
            writeText(form, "\r\n--" + boundary + "--\r\n");

            conn = open(url, null);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed length makes the connection send a Content-Length instead of chunked encoding;
            // it must equal the bytes written.
            conn.setFixedLengthStreamingMode(form.size());
            OutputStream out = conn.getOutputStream();
            try {
                form.writeTo(out);
            } finally {
                out.close();
            }
            return new String(readBody(conn), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "upload failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private byte[] send(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            String url = request.getUrl();
            String params = request.encodeParams();
            boolean post = request.getMethod() == HttpRequest.METHOD_POST;
            if (!post && params != null && params.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + params;
            }
            conn = open(url, request.getHeaders());
            if (post) {
                // A POST without encoded params sends an empty body of length 0.
                byte[] form = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
            }
            // For a GET nothing has been sent yet; getResponseCode in readBody sends the request.
            return readBody(conn);
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Keeps replies out of the HTTP response cache, so each call reaches the server.
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * Only a 2xx status counts as a reply.
     */
    private static byte[] readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // E.g. 404 or 500 throws here, and the caller's catch logs it and returns null.
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until end of stream, which read signals with -1.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
