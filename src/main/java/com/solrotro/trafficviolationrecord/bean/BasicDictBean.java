package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;

/**
 * One dictionary entry (a violation type, a direction, a plate colour, a vehicle type): the id
 * sent back to the server and the label shown.
 */
public class BasicDictBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String typeId;
    private String dictValue;

    public String getTypeId() {
        return typeId;
    }

    public String getDictValue() {
        return dictValue;
    }

    @Override
    public String toString() {
        return "BasicDictBean{typeId='" + typeId + "', dictValue='" + dictValue + "'}";
    }
}
