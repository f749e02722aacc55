/*
 * A reply with no data object, only code and msg, read through getters.
 */
package com.zaldatia.kkl.model;

/**
 * Reply of api/order/uploadFinishPic: {code, msg}.
 */
public class UploadPicResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
