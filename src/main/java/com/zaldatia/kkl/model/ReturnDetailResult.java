/*
 * DataBean holds the receiver's name, phone and address, the express company and number, a
 * returnFlag and an items list. Every field is private and getter-only, so only reflection fills
 * it.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/accessory/returnDetail: where to send the parts of one part application
 * back, and the express details once sent. returnFlag 1 = to return, 2 = returned.
 */
public class ReturnDetailResult {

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

        private String orderNo;
        private String receiverName;
        private String receiverPhone;
        private String receiverAddress;
        /**
         * Nothing here ties these to returnFlag, so check each for null before showing it.
         */
        private String expressCompany;
        private String expressNo;
        /**
         * An int. Any other value, including 0 when the key is absent, needs its own handling.
         */
        private int returnFlag;
        private List<ItemsBean> items;

        public String getOrderNo() {
            return orderNo;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public String getReceiverPhone() {
            return receiverPhone;
        }

        public String getReceiverAddress() {
            return receiverAddress;
        }

        public String getExpressCompany() {
            return expressCompany;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public int getReturnFlag() {
            return returnFlag;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Names a product and an int qty; an absent qty reads as 0.
         */
        public static class ItemsBean {

            private String productName;
            private int qty;

            public String getProductName() {
                return productName;
            }

            public int getQty() {
                return qty;
            }
        }
    }
}
