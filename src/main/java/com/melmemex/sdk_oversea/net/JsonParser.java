/*
 * Stateless parser around one shared Gson; the caller's TypeToken carries the generic type of
 * result, which erasure would otherwise drop, so result comes back as T.
 */
package com.melmemex.sdk_oversea.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.bean.BaseResult;

/**
 * Reads a server reply ({"code":..,"msg":..,"result":..}) into a BaseResult with Gson.
 */
public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /**
     * Throws Gson's JsonSyntaxException on text that is not such JSON; a JSON null gives an empty
     * BaseResult, whose code is the network-failure default.
     */
    public static <T> BaseResult<T> parse(String json, TypeToken<BaseResult<T>> typeToken) {
        BaseResult<T> result = GSON.fromJson(json, typeToken.getType());
        return result != null ? result : new BaseResult<T>();
    }
}
