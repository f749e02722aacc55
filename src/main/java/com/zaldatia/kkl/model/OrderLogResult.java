/*
 * Wraps the status log of one order as DataBean, an order number plus a list of LogsBean entries.
 * Every field is private and getter-only, so only reflection fills it, and the logs list stays
 * null if the reply omits it.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/statusLogs: the log of one order.
 */
public class OrderLogResult {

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
        private List<LogsBean> logs;

        public String getOrderNo() {
            return orderNo;
        }

        public List<LogsBean> getLogs() {
            return logs;
        }

        /**
         * One log entry: when, the order status, what was done and by whom.
         */
        public static class LogsBean {

            /**
             * A primitive long, so an entry without a time reads as 0 rather than null.
             */
            private long createDate;
            private String statusName;
            private String content;
            private String createBy;

            public long getCreateDate() {
                return createDate;
            }

            public String getStatusName() {
                return statusName;
            }

            public String getContent() {
                return content;
            }

            public String getCreateBy() {
                return createBy;
            }
        }
    }
}
