/*
 * Holds one page of the work-order list as DataBean, whose list has one ListBean per order. Each
 * row is a flat summary: ids, customer contact, service type, appointment time, several int flags
 * and an EngineerBean carrying only an id. Every field is private and getter-only, so only
 * reflection fills it.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/list: one page of a work-order list.
 */
public class OrderResult {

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

        /**
         * Never initialized here, so a reply without it leaves null; check before counting rows.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * orderId, quarter and areaId are Strings, not numbers, so values with leading zeros
             * or non-digits pass through unchanged.
             */
            private String orderId;
            private String quarter;
            private String areaId;
            private EngineerBean engineer;
            /**
             * Like the flags below, this is an int with no constants defined here; a flag absent
             * from the reply reads as 0.
             */
            private int isNewOrder;
            private String orderNo;
            private String userName;
            private String servicePhone;
            private String serviceAddress;
            private String orderServiceTypeName;
            /**
             * A primitive long, so a row without an appointment reads 0, not null; the caller must
             * treat 0 itself as no date.
             */
            private long appointDate;
            private int appAbnormalyFlag;
            private int pendingFlag;
            private int isComplained;
            private int urgentLevelId;
            private int isAppCompleted;

            public String getOrderId() {
                return orderId;
            }

            public String getQuarter() {
                return quarter;
            }

            public String getAreaId() {
                return areaId;
            }

            public EngineerBean getEngineer() {
                return engineer;
            }

            public int getIsNewOrder() {
                return isNewOrder;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public String getUserName() {
                return userName;
            }

            public String getServicePhone() {
                return servicePhone;
            }

            public String getServiceAddress() {
                return serviceAddress;
            }

            public String getOrderServiceTypeName() {
                return orderServiceTypeName;
            }

            public long getAppointDate() {
                return appointDate;
            }

            public int getAppAbnormalyFlag() {
                return appAbnormalyFlag;
            }

            public int getPendingFlag() {
                return pendingFlag;
            }

            public int getIsComplained() {
                return isComplained;
            }

            public int getUrgentLevelId() {
                return urgentLevelId;
            }

            public int getIsAppCompleted() {
                return isAppCompleted;
            }

            public static class EngineerBean {

                private String id;

                public String getId() {
                    return id;
                }
            }
        }
    }
}
