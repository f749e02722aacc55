/*
 * Maps the reply into a DataBean with the customer's address, phone and name, an invoiceDate and a
 * services list. Every field is private and getter-only, so only reflection fills it.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/servicePointOrderInfo: the order behind a statement entry.
 */
public class ServiceOrderInfoResult {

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

        private String serviceAddress;
        private String servicePhone;
        private String userName;
        /**
         * A primitive long, so a missing date reads as 0, not null.
         */
        private long invoiceDate;
        private List<ServicesBean> services;

        public String getServiceAddress() {
            return serviceAddress;
        }

        public String getServicePhone() {
            return servicePhone;
        }

        public String getUserName() {
            return userName;
        }

        public long getInvoiceDate() {
            return invoiceDate;
        }

        public List<ServicesBean> getServices() {
            return services;
        }

        /**
         * Has the same fields as NewOrderDetailResult's ServicesBean except serviceTimes, but it
         * is a separate class, so neither can be passed where the other is expected.
         */
        public static class ServicesBean {

            private String productName;
            private String serviceTypeName;
            private int qty;
            private String unit;

            public String getProductName() {
                return productName;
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
