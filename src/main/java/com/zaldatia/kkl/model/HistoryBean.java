/*
 * Maps the replies of the order history and grading list calls: a code and a message, then a
 * DataBean with the total row count and one ListBean per order on the current page. Each order
 * holds its ids and customer contact data, three timestamps, two integer flags, and a list of
 * ServicesBean lines with the engineer's charges. All fields come from deserialization; there are
 * no setters.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/history and api/order/gradingList; rowCount is the total over all pages.
 */
public class HistoryBean {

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
         * rowCount tells a pager when to stop. For example, with 45 rows and pages of 20, three
         * pages (20 + 20 + 5) hold them all.
         */
        private int rowCount;
        /**
         * Only the current page's orders are listed here, so its size can be below rowCount.
         */
        private List<ListBean> list;

        public int getRowCount() {
            return rowCount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String orderId;
            private String quarter;
            private String orderNo;
            private String userName;
            private String servicePhone;
            private String serviceAddress;
            /**
             * closeDate, engineerInvoiceDate and appointDate are numeric timestamps in the
             * server's unit. A field missing from the reply reads as 0.
             */
            private long closeDate;
            private long engineerInvoiceDate;
            private long appointDate;
            /**
             * appAbnormalyFlag and isComplained are kept as the raw integers the reply carries,
             * not as booleans.
             */
            private int appAbnormalyFlag;
            private int isComplained;
            /**
             * One entry per service line of the order; null if the reply omits the array.
             */
            private List<ServicesBean> services;

            public String getOrderId() {
                return orderId;
            }

            public String getQuarter() {
                return quarter;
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

            public long getCloseDate() {
                return closeDate;
            }

            public long getEngineerInvoiceDate() {
                return engineerInvoiceDate;
            }

            public long getAppointDate() {
                return appointDate;
            }

            public int getAppAbnormalyFlag() {
                return appAbnormalyFlag;
            }

            public int getIsComplained() {
                return isComplained;
            }

            public List<ServicesBean> getServices() {
                return services;
            }

            public static class ServicesBean {

                private int serviceTimes;
                private String productName;
                private String serviceTypeName;
                /**
                 * qty is a whole count and unit is its text label. They are kept apart so a row
                 * can show, for example, 2 followed by the unit.
                 */
                private int qty;
                private String unit;
                private double engineerServiceCharge;
                private double engineerTravelCharge;
                private double engineerExpressCharge;
                private double engineerMaterialCharge;
                private double engineerOtherCharge;
                /**
                 * Read as sent: nothing here adds up the five charges above. For example, 30
                 * service plus 10 travel gives 40 only if the server did that sum.
                 */
                private double engineerCharge;

                public int getServiceTimes() {
                    return serviceTimes;
                }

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

                public double getEngineerServiceCharge() {
                    return engineerServiceCharge;
                }

                public double getEngineerTravelCharge() {
                    return engineerTravelCharge;
                }

                public double getEngineerExpressCharge() {
                    return engineerExpressCharge;
                }

                public double getEngineerMaterialCharge() {
                    return engineerMaterialCharge;
                }

                public double getEngineerOtherCharge() {
                    return engineerOtherCharge;
                }

                public double getEngineerCharge() {
                    return engineerCharge;
                }
            }
        }
    }
}
