package com.solrotro.trafficviolationrecord.bean;

import java.util.List;

/**
 * The plates the recognition host read in a picture.
 */
public class PlateBean {
    private List<String> plates;

    public List<String> getPlates() {
        return plates;
    }
}
