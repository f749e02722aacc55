/*
 * Maps the JSON reply that lists an order's part applications: a code and a message, then one
 * DataBean per application with its status, photos and part lines. There are no setters, so the
 * fields are filled only by deserialization. A field missing from the reply stays null, or 0 for
 * numbers.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/accessory/list: the part applications of an order.
 * applyType is the label of the way of supply (e.g. 厂家寄发).
 */
public class ApplyListResult {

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
        private String quarter;
        /**
         * createDate is a numeric timestamp kept exactly as the server sends it; it is not
         * converted here.
         */
        private long createDate;
        private String statusName;
        private String applyType;
        private String remarks;
        private int returnFlag;
        /**
         * photos and items are null unless the reply carries the array, so check them before
         * iterating.
         */
        private List<PhotosBean> photos;
        private List<ItemsBean> items;

        public String getId() {
            return id;
        }

        public String getQuarter() {
            return quarter;
        }

        public long getCreateDate() {
            return createDate;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getApplyType() {
            return applyType;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getReturnFlag() {
            return returnFlag;
        }

        public List<PhotosBean> getPhotos() {
            return photos;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class PhotosBean {

            private String filePath;

            public String getFilePath() {
                return filePath;
            }
        }

        public static class ItemsBean {

            private String productName;
            private int qty;
            /**
             * price is per part line. A line total must be computed by the caller, for example qty
             * 2 × price 35.5 = 71.0.
             */
            private double price;

            public String getProductName() {
                return productName;
            }

            public int getQty() {
                return qty;
            }

            public double getPrice() {
                return price;
            }
        }
    }
}
