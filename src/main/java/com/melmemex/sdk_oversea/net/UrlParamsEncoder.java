/*
 * Turns a parameter map into a form body of name=value pairs joined by "&", with values
 * percent-encoded in the given charset, for ApiClient's requests.
 */
package com.melmemex.sdk_oversea.net;

import com.melmemex.sdk_oversea.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

final class UrlParamsEncoder implements HttpRequest.ParamsEncoder {
	final ApiClient apiClient;
	final String charset;

	UrlParamsEncoder(ApiClient apiClient, String charset) {
		this.apiClient = apiClient;
		this.charset = charset;
	}

	@Override
	public final String encode(Map<String, String> params) {
		try {
			return getEncodeParam(apiClient, charset, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An unsupported charset yields an empty body instead of an exception.
			return "";
		}
	}
	
	/**
	 * Returns null for a null map. Pairs with an empty value are dropped, only values are encoded
	 * and names are not, and order follows the map's key iteration.
	 */
	public String getEncodeParam(ApiClient apiClient, String charset, Map<String, String> params) throws UnsupportedEncodingException {
		if (params == null) {
			return null;
		}
		StringBuilder paramsBuilder = new StringBuilder();
		if (StringUtils.isEmpty(charset)) {
			// An empty charset falls back to UTF-8.
			charset = "UTF-8";
		}
		for (String name : params.keySet()) {
			String value = params.get(name);
			if (!StringUtils.isEmpty(value)) {
				paramsBuilder.append(name).append("=");
				paramsBuilder.append(URLEncoder.encode(value, charset)).append("&");
			}
		}
		// Removes the trailing "&", so "a=1&b=2&" becomes "a=1&b=2"; a map with no non-empty
		// values gives "".
		if (paramsBuilder.length() > 1) {
			paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
		}
		return paramsBuilder.toString();
	}
}
