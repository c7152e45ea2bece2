package com.solrotro.trafficviolationrecord.retrofit;

/**
 * The violation server's reply: {"info":{success,errorCode,errorMsg},"data":...,"page":{...}}.
 * page is present only on paged lists.
 */
public class HttpResult<T> {
    private Info info;
    private T data;
    private Page page;

    public Info getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }

    public Page getPage() {
        return page;
    }

    /**
     * Status of a reply, also carried as "result" by BaseResult and ResultData.
     */
    public static class Info {
        private boolean success;
        private int errorCode;
        private String errorMsg;

        public boolean isSuccess() {
            return success;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }

    public static class Page {
        private int pageIndex;
        private int pageSize;
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
