/*
 * Serializable record of one violation picture; only imgOriginal has a getter, orders has none.
 */
package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;

/**
 * One evidence picture of a violation.
 */
public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int orders;
    private String imgOriginal;

    public String getImgOriginal() {
        return imgOriginal;
    }
}
