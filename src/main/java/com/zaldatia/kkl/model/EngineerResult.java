/*
 * Maps the engineer list reply: a code and a message plus one DataBean per engineer with contact
 * data, served areas, a grade and three counts. No field has a setter, so deserialization is the
 * only way the fields get filled.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/security/getPlanEngineerList and getEngineerList. grade runs from 0 to 100.
 */
public class EngineerResult {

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

        private String id;
        private String name;
        private String phone;
        /**
         * areaNames is one string, not a list.
         */
        private String areaNames;
        /**
         * grade is a double, so a value such as 87.5 keeps its fraction.
         */
        private double grade;
        private int planCount;
        private int orderCount;
        private int breakCount;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAreaNames() {
            return areaNames;
        }

        public double getGrade() {
            return grade;
        }

        public int getPlanCount() {
            return planCount;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public int getBreakCount() {
            return breakCount;
        }
    }
}
