package com.solrotro.trafficviolationrecord.bean;

/**
 * A license_plate recognition reply. A successful reply has no error_code, so it stays -1.
 */
public class BaiduRecBean {
    private long log_id;
    private int error_code = -1;
    private String error_msg;
    private WordsResult words_result;

    public int getError_code() {
        return error_code;
    }

    public WordsResult getWords_result() {
        return words_result;
    }

    public static class WordsResult {
        private String number;

        public String getNumber() {
            return number;
        }
    }
}
