/*
 * Maps the service point balance reply: a code and a message plus one DataBean with the balance,
 * the totals payable and paid, and a month count. The DataBean is filled only by deserialization,
 * because it has no setters.
 */
package com.zaldatia.kkl.model;

/**
 * Reply of api/fi/getServicePointBalance.
 */
public class BalanceResult {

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
         * Money values are doubles, so sums can carry binary rounding; for example, 0.1 + 0.2
         * gives 0.30000000000000004.
         */
        private double balance;
        private double totalPayable;
        private double totalPaid;
        private int monthCount;

        public double getBalance() {
            return balance;
        }

        public double getTotalPayable() {
            return totalPayable;
        }

        public double getTotalPaid() {
            return totalPaid;
        }

        public int getMonthCount() {
            return monthCount;
        }
    }
}
