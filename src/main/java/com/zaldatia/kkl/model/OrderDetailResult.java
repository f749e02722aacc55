package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/order/detail (old-style orders): the new-style order's data with one list of finish
 * photos instead of the photo groups.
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

    public static class DataBean extends NewOrderDetailResult.DataBean {

        private List<PhotosBean> photos;

        public List<PhotosBean> getPhotos() {
            return photos;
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
