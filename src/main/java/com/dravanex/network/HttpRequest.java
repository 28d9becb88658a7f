/*
 * Wraps one HttpURLConnection. The constructor stores the method, URL, timeout and key version,
 * initRequest opens and configures the connection, and the getters then read the status and body.
 * initRequest must be called first; if it fails, connection stays null and getResponseCode reports
 * -1.
 */
package com.dravanex.network;

import android.util.Log;

import com.dravanex.applib.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次 HttpURLConnection 请求；协议 key 版本放在请求头 KeyVersion
 */
public class HttpRequest {

    private static final String TAG = "CxyNetwork";
    public static final String HEAD_KEY_VERSION = "KeyVersion";

    private final String method;
    private final String url;
    private final int timeout;
    private final String keyVersion;
    private HttpURLConnection connection;

    public HttpRequest(String method, String url, int timeout, String keyVersion) {
        this.method = method;
        this.url = url;
        this.timeout = timeout;
        this.keyVersion = keyVersion;
    }

    public void initRequest() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            // The same millisecond value bounds both connecting and each read.
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            if (keyVersion != null && keyVersion.length() > 0) {
                connection.setRequestProperty(HEAD_KEY_VERSION, keyVersion);
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * @return HTTP 状态码，连接失败时为 -1
     */
    public int getResponseCode() {
        if (connection == null) {
            return -1;
        }
        try {
            // This call sends the request if it has not been sent yet.
            return connection.getResponseCode();
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return -1;
        }
    }

    public byte[] getResponseData() throws IOException {
        // For an error status, HttpURLConnection throws here instead of returning the body;
        // getResponseErrorData covers that case.
        return readAll(connection.getInputStream());
    }

    /**
     * @return 错误响应体，没有时为空数组
     */
    public byte[] getResponseErrorData() {
        try {
            InputStream errorStream = connection.getErrorStream();
            // getErrorStream is null when there is no error body.
            return errorStream == null ? new byte[0] : readAll(errorStream);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return new byte[0];
        }
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            // Copies in chunks of up to 1024 bytes until end of stream; a 2500-byte body can
            // arrive as 1024, 1024 and 452 bytes. The stream is closed even when a read fails.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
