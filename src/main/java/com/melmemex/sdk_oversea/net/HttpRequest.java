/*
 * Request value: url, method and params are fixed at construction, and headers and encoder are set
 * afterwards. HttpExecutor reads all of them through package-private getters. Without an encoder
 * no params are sent at all.
 */
package com.melmemex.sdk_oversea.net;

import android.content.Context;

import java.util.Map;

/**
 * One request for HttpExecutor: the URL, the method (METHOD_GET or METHOD_POST), the params and
 * headers, and the encoder that turns the params into the form body (POST) or query (GET).
 */
public final class HttpRequest {
    /**
     * Compared with == by HttpExecutor; any value other than METHOD_POST is sent as GET.
     */
    public static final short METHOD_GET = 0;
    public static final short METHOD_POST = 1;

    private final String url;
    private final short method;
    private final Map<String, String> params;
    private Map<String, String> headers;
    private ParamsEncoder paramsEncoder;

    /**
     * The context is not needed by the JDK connection HttpExecutor opens; params may be null.
     */
    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParamsEncoder(ParamsEncoder paramsEncoder) {
        this.paramsEncoder = paramsEncoder;
    }

    String getUrl() {
        return url;
    }

    short getMethod() {
        return method;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null when there are no params or no encoder was set.
     */
    String encodeParams() {
        return params == null || paramsEncoder == null ? null : paramsEncoder.encode(params);
    }

    /**
     * Decides the wire format; PayClient's encoder URL-encodes values and joins them with &.
     */
    public interface ParamsEncoder {
        String encode(Map<String, String> params);
    }
}
