/*
 * Sends HTTP requests over HttpURLConnection and returns raw bytes, a decoded string or a
 * code/data map. The two key-protected GETs append an encrypted current-date parameter, pass the
 * protocol key version to HttpRequest and decode the reply with the protocol key.
 * httpGetResourceWithoutEncrypt fetches bytes as they are. The two POST methods share this
 * instance's state: headers queued through addHead go out on every POST, and cookies from
 * Set-Cookie replies collect in a map read through getCookies. httpGetWithParams is a plain GET
 * that uses neither.
 */
package com.dravanex.network;

import android.util.Log;

import com.dravanex.network.base.CxyNetworkContext;
import com.dravanex.network.base.ProtocolConfig;
import com.dravanex.applib.utils.AppUtils;
import com.dravanex.applib.utils.IOUtils;
import com.dravanex.network.util.crypt.CryptUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http 请求工具，基于 HttpURLConnection
 */
public class HttpClientManager {

    private static final String TAG = "CxyNetwork";

    /**
     * Limits are in milliseconds. The HttpRequest GETs get only the connect limit, both POSTs use
     * both limits, and httpGetWithParams sets its own 3000 ms connect limit.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    public static final String CODE = "code";
    public static final String DATA = "data";
    /**
     * httpPost puts this under CODE when the request fails with a SocketTimeoutException, in place
     * of an HTTP status.
     */
    public static final String ERR_CODE_TIME_OUT = "4002";

    /**
     * Extra request headers, added only by the two POST methods; the GET methods never send them.
     */
    private Map<String, String> heads = new HashMap<String, String>();

    /**
     * Filled from Set-Cookie headers of the POST replies and kept across calls on this instance.
     */
    private Map<String, String> cookies = new HashMap<String, String>();

    public enum PictureType {
        TOU_XIANG, // 头像
        XING_SHI_ZHENG_SHOU_YE, // 行驶证首页
        XING_SHI_ZHENG_FU_YE, // 行驶证副页
        JIA_SHI_ZHENG_SHOU_YE, // 驾驶证首页
        JIA_SHI_ZHENG_FU_YE; // 驾驶证副页

        /**
         * Both XING_SHI_ZHENG constants map to "xsz" and both JIA_SHI_ZHENG constants map to
         * "jsz", so each pair shares one code, while TOU_XIANG maps to "01". None of the five
         * constants reaches the default branch and its "" result. A null type throws
         * NullPointerException at the switch.
         */
        public static String getValue(PictureType type) {
            String typeValue = "";
            switch (type) {
                case TOU_XIANG:
                    typeValue = "01";
                    break;
                case XING_SHI_ZHENG_SHOU_YE:
                    typeValue = "xsz";
                    break;
                case XING_SHI_ZHENG_FU_YE:
                    typeValue = "xsz";
                    break;
                case JIA_SHI_ZHENG_SHOU_YE:
                    typeValue = "jsz";
                    break;
                case JIA_SHI_ZHENG_FU_YE:
                    typeValue = "jsz";
                    break;
                default:
                    break;
            }
            return typeValue;
        }
    }

    /*
     * 添加请求头字段
     */
    public void addHead(String key, String value) {
        if (heads == null) {
            heads = new HashMap<String, String>();
        }
        // A repeated key replaces the earlier value, so this map holds one value per header name.
        heads.put(key, value);
    }

    public Map<String, String> getCookies() {
        // Returns the field itself, so callers see cookies added by later POSTs.
        return cookies;
    }

    /**
     * @param requestString 请求的字符串
     * @return byte[] 返回的bytes 协议KEY加密
     */
    public byte[] httpGet1(String requestString) {
        // 获得协议Key版本号
        String protocolKeyVersion = ProtocolConfig.getProtocolKeyVersion();
        // 获得当前日期
        String date = Calendar.getInstance().getTime().toString();
        // key
        String content = "&content=" + URLEncoder.encode(CryptUtil.encrypt(ProtocolConfig.getProtocolKey(), date));
        // 链接
        String realUrl = requestString + content;
        // The URL is the caller's URL plus an "&content=" parameter holding the current date
        // string, encrypted with the protocol key and URL-encoded. Because of the leading "&",
        // requestString is expected to already carry a query part.
        HttpRequest request = new HttpRequest("GET", realUrl, CONNECT_TIMEOUT, protocolKeyVersion);
        // initRequest is called before any response accessor, and the status and body below are
        // read from this request.
        request.initRequest();
        byte[] data = null;
        // On status 503 the body is treated as error text rather than encrypted data, so it is not
        // decoded.
        if (HttpURLConnection.HTTP_UNAVAILABLE == request.getResponseCode()) {// 503
            byte[] errorData = request.getResponseErrorData();
            // 获得错误字符串
            String dataStr = new String(errorData);
            // Only a body of exactly "invalid key" is wrapped in invalid_key tags, giving callers
            // a marker to detect; any other 503 text is returned unchanged as bytes.
            if ("invalid key".equals(dataStr)) {
                // 需要更新协议key 数据无效，更新下协议Key
                dataStr = "<invalid_key>invalid key</invalid_key>";
            }
            data = dataStr.getBytes();

        } else {
            // For every other status the body is decoded with the protocol key. If reading or
            // decoding throws, the error is logged and data keeps its last value: null if nothing
            // was read, or the still-encoded bytes if only decoding failed.
            try {
                // 请求返回的bytes 加密
                data = request.getResponseData();
                String dataStr = new String(data);
                // 加密原文
                dataStr = CryptUtil.getResult(ProtocolConfig.getProtocolKey(), dataStr);
                // 获得加密数据
                data = dataStr.getBytes();
                // 释放资源
                request.getConnection().disconnect();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        return data;
    }

    /**
     * Plain GET with no encrypted parameter and an empty key version. Only a 200 reply yields
     * bytes; any other status or a read failure returns null. Being static, it touches neither
     * heads nor cookies.
     */
    public static byte[] httpGetResourceWithoutEncrypt(String requestString) {
        HttpRequest request = new HttpRequest("GET", requestString, CONNECT_TIMEOUT, "");
        request.initRequest();

        byte[] data = null;
        if (HttpURLConnection.HTTP_OK == request.getResponseCode()) {// 200
            try {
                data = request.getResponseData();
                // 释放资源
                request.getConnection().disconnect();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        return data;
    }

    /**
     * POSTs buf as the body and returns the full response body, or null on any exception. The
     * fixed Version, Channel and deviceId headers come first, then every entry of heads.
     * addRequestProperty appends rather than replaces, so a queued header with one of those names
     * is sent with both values.
     */
    public byte[] httpPostBytes(String path, byte[] buf) {
        URL url = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection con = null;
        try {
            url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("content-type", "text/html");
            con.setRequestMethod("POST");
            con.addRequestProperty("Version", AppUtils.getAppVersion(CxyNetworkContext.getExternalApplicationContext()));
            con.addRequestProperty("Channel", AppUtils.getChannel());
            con.addRequestProperty("deviceId", CxyNetworkContext.getDeviceId());
            if (heads != null) {
                for (String k : heads.keySet()) {
                    con.addRequestProperty(k, heads.get(k));
                }
            }
            // A null buf throws here, is logged and leads to the null return.
            con.getOutputStream().write(buf, 0, buf.length);
            con.getOutputStream().flush();
            con.getOutputStream().close();
            // The status is read but not checked. For an error status getInputStream throws an
            // IOException, so such replies also end in the null return.
            con.getResponseCode();
            is = con.getInputStream();
            baos = new ByteArrayOutputStream();
            // Copies the body in 1024-byte chunks until read returns -1.
            byte[] b = new byte[1024];
            int readLen;
            while ((readLen = is.read(b, 0, 1024)) != -1) {
                baos.write(b, 0, readLen);
            }
            // Headers are scanned after the body is read. HttpURLConnection lists the status line
            // under a null key, which the case-insensitive Set-Cookie check passes over.
            Map<String, List<String>> headers = con.getHeaderFields();
            for (String key : headers.keySet()) {
                List<String> headerValues = headers.get(key);
                for (int i = 0; i < headerValues.size(); i++) {
                    String headerValue = headerValues.get(i);
                    // Only the name=value before the first semicolon is kept, split at the first "="
                    // so an empty value or one with "=" in it stays whole; a later cookie with the
                    // same name overwrites the earlier one.
                    if ("Set-Cookie".equalsIgnoreCase(key)) {
                        String[] value = headerValue.split(";");
                        value = value[0].split("=", 2);
                        cookies.put(value[0], value[1]);
                    }
                }
            }
            // This returns from inside try, and the finally block still closes both streams and
            // disconnects.
            return baos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            IOUtils.closeQuietly(baos);
            IOUtils.closeQuietly(is);
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Takes the same steps as httpGet1: the encrypted date parameter is appended, a 503 body comes
     * back as text, and any other body is decoded with the protocol key, keeping the same fallback
     * values when an exception occurs.
     */
    public byte[] httpGet(String requestString) {
        // 获得协议Key版本号
        String protocolKeyVersion = ProtocolConfig.getProtocolKeyVersion();
        // 获得当前日期
        String date = Calendar.getInstance().getTime().toString();
        // key
        String content = "&content=" + URLEncoder.encode(CryptUtil.encrypt(ProtocolConfig.getProtocolKey(), date));
        // 链接
        String realUrl = requestString + content;
        HttpRequest request = new HttpRequest("GET", realUrl, CONNECT_TIMEOUT, protocolKeyVersion);
        request.initRequest();
        byte[] data = null;
        if (HttpURLConnection.HTTP_UNAVAILABLE == request.getResponseCode()) {// 503
            byte[] errorData = request.getResponseErrorData();
            // 获得错误字符串
            String dataStr = new String(errorData);
            if ("invalid key".equals(dataStr)) {
                // 需要更新协议key 数据无效，更新下协议Key
                dataStr = "<invalid_key>invalid key</invalid_key>";
            }
            data = dataStr.getBytes();

        } else {
            try {
                // 请求返回的bytes 加密
                data = request.getResponseData();
                String dataStr = new String(data);
                // 加密原文
                dataStr = CryptUtil.getResult(ProtocolConfig.getProtocolKey(), dataStr);
                // 获得加密数据
                data = dataStr.getBytes();
                // 释放资源
                request.getConnection().disconnect();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        return data;
    }

    /**
     * @param requestString
     * @description 返回包含 code 与 data 的 Map
     */
    public Map<String, String> httpPost(String requestString, String postString) {
        URL url = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection con = null;
        // CODE holds the HTTP status as text and DATA the body. Traced outcomes: 200 gives
        // DATA=body and CODE="200"; 900 gives DATA="" and CODE="900"; any other status gives only
        // CODE; a SocketTimeoutException gives only CODE="4002"; any other exception, including a
        // null postString, leaves the map empty.
        Map<String, String> map = new HashMap<String, String>();
        try {
            // String.getBytes uses the platform default charset, and the reply below is decoded
            // the same way.
            byte[] buf = postString.getBytes();
            url = new URL(requestString);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("content-type", "text/html");
            con.setRequestMethod("POST");
            // Unlike httpPostBytes, this method sends no deviceId header.
            con.addRequestProperty("Version", AppUtils.getAppVersion(CxyNetworkContext.getExternalApplicationContext()));
            con.addRequestProperty("Channel", AppUtils.getChannel());
            if (heads != null) {
                for (String k : heads.keySet()) {
                    con.addRequestProperty(k, heads.get(k));
                }
            }
            con.getOutputStream().write(buf, 0, buf.length);
            con.getOutputStream().flush();
            con.getOutputStream().close();
            int code = con.getResponseCode();
            String responseSend = "";
            // The body and cookies are read only for 200; every other status skips the input
            // stream.
            if (HttpURLConnection.HTTP_OK == code) {//200
                is = con.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int readLen;
                while ((readLen = is.read(b, 0, 1024)) != -1) {
                    baos.write(b, 0, readLen);
                }
                Map<String, List<String>> headers = con.getHeaderFields();
                for (String key : headers.keySet()) {
                    List<String> headerValues = headers.get(key);
                    for (int i = 0; i < headerValues.size(); i++) {
                        String headerValue = headerValues.get(i);
                        if ("Set-Cookie".equalsIgnoreCase(key)) {
                            String[] value = headerValue.split(";");
                            value = value[0].split("=", 2);
                            cookies.put(value[0], value[1]);
                        }
                    }
                }

                responseSend = new String(baos.toByteArray());
                map.put(DATA, responseSend);
            }
            else if (900 == code) {
                map.put(DATA, responseSend);
            }
            // CODE is put last, so an exception anywhere above leaves it unset unless that
            // exception is a timeout.
            map.put(CODE, "" + code);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            if (e instanceof SocketTimeoutException) {
                map.put(CODE, ERR_CODE_TIME_OUT);
            }
        } finally {
            // 关闭资源
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }

            // 关闭链接对象
            if (con != null) {
                con.disconnect();
            }
        }
        return map;
    }

    /**
     * 参数不在此处做URL编码
     *
     * @param requestString
     * @return
     */
    public String httpGetWithParams(String requestString, Map<String, String> params) {
        // Builds requestString + "?" + key=value pairs joined by "&", in the map's iteration order
        // and without URL encoding. For requestString "X" and {a=1, b=2} the result is
        // "X?a=1&b=2". The "?" is added even with no params, giving "X?".
        StringBuilder builder = new StringBuilder();
        builder.append(requestString).append("?");
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> es : params.entrySet()) {
                builder.append(es.getKey()).append("=").append(es.getValue()).append("&");
            }
            // Drops the trailing "&" left by the loop.
            builder.deleteCharAt(builder.length() - 1);
        }

        // 链接
        String realUrl = builder.toString();
        HttpURLConnection con = null;
        BufferedReader reader = null;
        String responseReceive = "";
        try {
            URL url = new URL(realUrl);
            con = (HttpURLConnection) url.openConnection();
            // Only a connect limit is set here, and neither heads nor cookies are used by this
            // GET.
            con.setConnectTimeout(3000);
            con.setRequestMethod("GET");
            // The body is read as UTF-8 line by line and the lines are joined with no separator,
            // so any line breaks in the body are lost.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            String temp = "";
            while ((temp = reader.readLine()) != null) {
                responseReceive += temp;
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            // 释放资源
            IOUtils.closeQuietly(reader);
            // 释放连接
            if (con != null) {
                con.disconnect();
            }
        }
        return responseReceive;
    }
}
