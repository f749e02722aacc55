package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/detail (old-style orders, one list of finish photos).
 */
public class OrderDetailResult {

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

        private long appointDate;
        private long acceptDate;
        private String orderNo;
        private String description;
        private String remarks;
        private String userName;
        private String servicePhone;
        private String serviceAddress;
        private String orderServiceTypeName;
        private String kefuPhone;
        private double engineerCharge;
        private double engineerServiceCharge;
        private double engineerExpressCharge;
        private double engineerMaterialCharge;
        private double engineerTravelCharge;
        private double engineerOtherCharge;
        private double estimatedServiceCost;
        private int partsFlag;
        private int partsStatus;
        private int appAbnormalyFlag;
        private int pendingFlag;
        private int isAppCompleted;
        private int isComplained;
        private int urgentLevelId;
        private int serviceFlag;
        private int finishPhotoQty;
        private int photoMinQty;
        private EngineerBean engineer;
        private List<ServicesBean> services;
        private List<ProductsBean> products;
        private List<ItemsBean> items;
        private List<PhotosBean> photos;

        public long getAppointDate() {
            return appointDate;
        }

        public long getAcceptDate() {
            return acceptDate;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getDescription() {
            return description;
        }

        public String getRemarks() {
            return remarks;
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

        public String getKefuPhone() {
            return kefuPhone;
        }

        public double getEngineerCharge() {
            return engineerCharge;
        }

        public double getEngineerServiceCharge() {
            return engineerServiceCharge;
        }

        public double getEngineerExpressCharge() {
            return engineerExpressCharge;
        }

        public double getEngineerMaterialCharge() {
            return engineerMaterialCharge;
        }

        public double getEngineerTravelCharge() {
            return engineerTravelCharge;
        }

        public double getEngineerOtherCharge() {
            return engineerOtherCharge;
        }

        public double getEstimatedServiceCost() {
            return estimatedServiceCost;
        }

        public int getPartsFlag() {
            return partsFlag;
        }

        public int getPartsStatus() {
            return partsStatus;
        }

        public int getAppAbnormalyFlag() {
            return appAbnormalyFlag;
        }

        public int getPendingFlag() {
            return pendingFlag;
        }

        public int getIsAppCompleted() {
            return isAppCompleted;
        }

        public int getIsComplained() {
            return isComplained;
        }

        public int getUrgentLevelId() {
            return urgentLevelId;
        }

        public int getServiceFlag() {
            return serviceFlag;
        }

        public int getFinishPhotoQty() {
            return finishPhotoQty;
        }

        public int getPhotoMinQty() {
            return photoMinQty;
        }

        public EngineerBean getEngineer() {
            return engineer;
        }

        public List<ServicesBean> getServices() {
            return services;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public List<PhotosBean> getPhotos() {
            return photos;
        }

        public static class EngineerBean {

            private String id;

            public String getId() {
                return id;
            }
        }

        public static class ServicesBean {

            private String productName;
            private String serviceTypeName;
            private int qty;
            private String unit;
            private int serviceTimes;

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

            public int getServiceTimes() {
                return serviceTimes;
            }
        }

        public static class ProductsBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class ItemsBean {

            private String productName;
            private String brand;
            private String serviceTypeName;
            private String warrantyStatus;
            private int qty;
            private String unit;
            private String serviceTypeId;

            public String getProductName() {
                return productName;
            }

            public String getBrand() {
                return brand;
            }

            public String getServiceTypeName() {
                return serviceTypeName;
            }

            public String getWarrantyStatus() {
                return warrantyStatus;
            }

            public int getQty() {
                return qty;
            }

            public String getUnit() {
                return unit;
            }

            public String getServiceTypeId() {
                return serviceTypeId;
            }
        }

        public static class PhotosBean {

            private String id;
            private String filePath;

            public String getId() {
                return id;
            }

            public String getFilePath() {
                return filePath;
            }
        }
    }
}
