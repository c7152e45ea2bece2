package com.solrotro.trafficviolationrecord.bean;

/**
 * The police host's decrypted reply: ret "1" is success, "0", "2", "3" errors described by desc.
 */
public class UploadV3Response {
    private String ret;
    private String desc;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "UploadV3Response{ret='" + ret + "', desc='" + desc + "'}";
    }
}
