/*
 * Plain holder of an int code, which stays 0 until setCode is called.
 */
package com.zaldatia.kkl.model;

public class RefreshEvent {

    int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
