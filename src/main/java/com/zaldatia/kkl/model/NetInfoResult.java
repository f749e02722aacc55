/*
 * Maps the service-point reply into nested beans. DataBean holds the point's name, address and
 * area text, with lists of areas and products, a type object and a FinanceBean whose BankBean
 * carries the bank label. A reader walks data, then finance, then bank. Any level may be null when
 * the reply omits it, since nothing here supplies defaults.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/security/getServicePointInfo: the service point with its areas, products and bank.
 */
public class NetInfoResult {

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
        private String primaryName;
        private String address;
        /**
         * A single string kept apart from areaList, whose entries each carry only a name.
         */
        private String areaNames;
        private List<AreaListBean> areaList;
        /**
         * The point's type arrives as an object, not a string; its text is read through
         * TypeBean.getLabel.
         */
        private TypeBean type;
        private List<ProductListBean> productList;
        private FinanceBean finance;

        public String getName() {
            return name;
        }

        public String getPrimaryName() {
            return primaryName;
        }

        public String getAddress() {
            return address;
        }

        public String getAreaNames() {
            return areaNames;
        }

        public List<AreaListBean> getAreaList() {
            return areaList;
        }

        public TypeBean getType() {
            return type;
        }

        public List<ProductListBean> getProductList() {
            return productList;
        }

        public FinanceBean getFinance() {
            return finance;
        }

        public static class AreaListBean {

            private String name;

            public String getName() {
                return name;
            }
        }

        public static class TypeBean {

            private String label;

            public String getLabel() {
                return label;
            }
        }

        public static class ProductListBean {

            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * Bank is a nested object holding only a label, while branch and bankNo are plain strings.
         */
        public static class FinanceBean {

            private BankBean bank;
            private String branch;
            private String bankNo;

            public BankBean getBank() {
                return bank;
            }

            public String getBranch() {
                return branch;
            }

            public String getBankNo() {
                return bankNo;
            }

            public static class BankBean {

                private String label;

                public String getLabel() {
                    return label;
                }
            }
        }
    }
}
