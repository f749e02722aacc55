/*
 * Maps the update check reply. Callers read data for the new version's label, change log and
 * download URL.
 */
package com.zaldatia.kkl.model;

/**
 * Reply of api/common/checkUpdate; data is null when the app is up to date.
 */
public class CheckUpdateResult {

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

        private String updateLog;
        private String updateURL;
        /**
         * version is kept as text, so comparing it with the installed version is left to the
         * caller.
         */
        private String version;

        public String getUpdateLog() {
            return updateLog;
        }

        public String getUpdateURL() {
            return updateURL;
        }

        public String getVersion() {
            return version;
        }
    }
}
