/*
 * Parses the materials reply: data is a list of groups, each with its own materials list of id and
 * name strings. Neither list is initialized here.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/product/getProductMaterialList: the materials, grouped per product.
 */
public class PartsListResult {

    private int code;
    private String msg;
    /**
     * A list, not the single object that most other replies in this package carry.
     */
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

        private List<MaterialsBean> materials;

        public List<MaterialsBean> getMaterials() {
            return materials;
        }

        public static class MaterialsBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
