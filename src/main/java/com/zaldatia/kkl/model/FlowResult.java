/*
 * Maps the replies of the statement calls: a code and a message plus a DataBean that wraps a list
 * of entries. Each entry holds an amount, the balance before and after it, its action type as text
 * and as a number, and monthly totals. Entries are Serializable, so they can travel in a Bundle or
 * Intent extra. There are no setters; deserialization fills the fields.
 */
package com.zaldatia.kkl.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of api/fi/getServicePointCurrencyList and getServicePointCurrencyDetail.
 */
public class FlowResult {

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
         * Stays null if the reply carries no list array.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One statement entry. amountIn/amountOut are the totals of the entry's month;
         * month is that month as "yyyy-MM".
         */
        public static class ListBean implements Serializable {

            /**
             * Fixed at 1 so that a serialized entry still reads back after compatible changes to
             * the class.
             */
            private static final long serialVersionUID = 1L;

            private String description;
            /**
             * createDate is a numeric timestamp kept in the server's unit.
             */
            private long createDate;
            private String actionType;
            private int actionTypeValue;
            private double amount;
            private double balance;
            private double beforeBalance;
            private String currencyNo;
            private double amountIn;
            private double amountOut;
            private String month;

            public String getDescription() {
                return description;
            }

            public long getCreateDate() {
                return createDate;
            }

            public String getActionType() {
                return actionType;
            }

            public int getActionTypeValue() {
                return actionTypeValue;
            }

            public double getAmount() {
                return amount;
            }

            public double getBalance() {
                return balance;
            }

            public double getBeforeBalance() {
                return beforeBalance;
            }

            public String getCurrencyNo() {
                return currencyNo;
            }

            public double getAmountIn() {
                return amountIn;
            }

            public double getAmountOut() {
                return amountOut;
            }

            public String getMonth() {
                return month;
            }
        }
    }
}
