/*
 * Carries the upload reply's code and message, with DataBean holding the picture URL and a
 * uniqueId.
 */
package com.zaldatia.kkl.model;

/**
 * Reply of api/order/uploadFinishPicNew: the stored photo's URL and its group's uniqueId.
 */
public class PostPhotoResult {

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

        private String url;
        /**
         * The same long type as OrderPicsBean.uniqueId in NewOrderDetailResult.
         */
        private long uniqueId;

        public String getUrl() {
            return url;
        }

        public long getUniqueId() {
            return uniqueId;
        }
    }
}
