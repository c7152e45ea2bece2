/*
 * Holds the identity data written at the factory for one camera, as string fields that default to
 * empty plus production and test dates stored as longs. equals and hashCode look only at uuid, so
 * in hash-based collections two records with the same uuid count as equal even when mac or order
 * number differ.
 */
package com.rendara.sdk.cambase.model;

/**
 * 车机出厂时提供的信息
 */
public class CamFactoryInfo implements Cloneable {
    /**
     * UUID组成格式
     */
    public static final String UUID_PATTERN = "([0-9]{8})-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})([0-9, a-z, A-Z]{8})";

    /** 车机的mac地址. */
    public String mac = "";
    /** 摄像机uuid，出厂时写入. */
    public String uuid = "";
    /** 摄像机生产订单号. */
    public String orderNum = "";
    /** 摄像机P2P的UUID. */
    public String p2pUuid = "";
    /** 厂家.*/
    public String manufacturers = "";
    
    /** 生产日期. */
    public long equipDate;
    /** 测试日期. */
    public long testDate;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CamFactoryInfo that = (CamFactoryInfo) o;

        // uuid starts as an empty string; if a caller assigns null, both equals and hashCode throw
        // NullPointerException.
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
