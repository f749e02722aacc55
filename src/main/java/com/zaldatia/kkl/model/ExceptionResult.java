/*
 * Maps the option list reply: a code and a message plus one DataBean per option, holding a display
 * label and a value.
 */
package com.zaldatia.kkl.model;

import java.util.List;

/**
 * Reply of api/md/getOptionList: the options of one type.
 */
public class ExceptionResult {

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

        /**
         * label is the text that ExceptionListAdapter rows show.
         */
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
