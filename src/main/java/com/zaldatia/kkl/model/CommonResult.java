package com.zaldatia.kkl.model;

/**
 * Reply of the calls that only report success: {code, msg}.
 */
public class CommonResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
