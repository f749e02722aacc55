/*
 * data is a list of DataBean orders, each with ids, address, service type, approval date and an
 * items list of products to serve. Every field is private and getter-only, so only reflection
 * fills it.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/grabList: the orders in the grab pool.
 */
public class TakingOrderResult {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * orderId and quarter are Strings here, as in OrderResult.ListBean.
         */
        private String orderId;
        private String quarter;
        private String orderNo;
        private String serviceAddress;
        /**
         * A primitive long, so an absent date reads as 0, not null.
         */
        private long approveDate;
        private String orderServiceTypeName;
        private List<ItemsBean> items;

        public String getOrderId() {
            return orderId;
        }

        public String getQuarter() {
            return quarter;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getServiceAddress() {
            return serviceAddress;
        }

        public long getApproveDate() {
            return approveDate;
        }

        public String getOrderServiceTypeName() {
            return orderServiceTypeName;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Has the same fields as NewOrderDetailResult's ItemsBean except warrantyStatus and
         * serviceTypeId, but it is a separate class, so the two are not interchangeable.
         */
        public static class ItemsBean {

            private String productName;
            private String brand;
            private String serviceTypeName;
            private int qty;
            private String unit;

            public String getProductName() {
                return productName;
            }

            public String getBrand() {
                return brand;
            }

            public String getServiceTypeName() {
                return serviceTypeName;
            }

            public int getQty() {
                return qty;
            }

            public String getUnit() {
                return unit;
            }
        }
    }
}
