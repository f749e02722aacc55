/*
 * Carries the account-call reply as a status code and message plus a DataBean with the token,
 * engineer id and two account flags. Every field is private with no setter or constructor, so only
 * reflection can fill it.
 */
package com.zaldatia.kkl.model;

/**
 * Reply of login, getVerifyCode and resetPassword. data is set by login only.
 */
public class LoginResult {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String token;
        /**
         * The getter for this flag is isIsPrimary, with a doubled Is.
         */
        private boolean isPrimary;
        private boolean hasSub;
        private String engineerId;

        public String getToken() {
            return token;
        }

        public boolean isIsPrimary() {
            return isPrimary;
        }

        public boolean isHasSub() {
            return hasSub;
        }

        public String getEngineerId() {
            return engineerId;
        }
    }
}
