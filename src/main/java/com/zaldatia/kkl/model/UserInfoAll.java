/*
 * Maps the reply into a DataBean of the engineer's name, address, phone, area text, service-point
 * name and three int counts. Every field is private and getter-only, so only reflection fills it.
 */
package com.zaldatia.kkl.model;

/**
 * Reply of api/security/getUserInfo: the engineer's profile and order counts.
 */
public class UserInfoAll {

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

        private String name;
        private String address;
        private String phone;
        private String areaNames;
        private String servicePointName;
        /**
         * Primitive ints, so a count missing from the reply reads as 0, the same as a true zero.
         */
        private int orderCount;
        private int planCount;
        private int breakCount;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public String getAreaNames() {
            return areaNames;
        }

        public String getServicePointName() {
            return servicePointName;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public int getPlanCount() {
            return planCount;
        }

        public int getBreakCount() {
            return breakCount;
        }
    }
}
