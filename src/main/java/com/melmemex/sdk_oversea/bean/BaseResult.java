/*
 * Generic reply bean; the TypeToken a caller passes to Gson fixes the type of result, which has no
 * setter.
 */
package com.melmemex.sdk_oversea.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of every platform and pay request: code 0 is success, -1 (the default, kept when no
 * reply could be read) a network failure, any other code a failure described by msg.
 */
public class BaseResult<T> {
    @Expose
    @SerializedName("code")
    private int code = -1;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("result")
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }
}
