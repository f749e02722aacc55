package com.zaldatia.kkl.model;

/**
 * Plain {code, msg} reply; the adapters only declare a field of this type.
 */
public class DispatchResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
