package com.rendara.sdk.cambase.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings to save on the camera, by CamConfig.PARAMS_KEY key: text values and number values.
 */
public class GeneralParam {
    public Map<String, String> strParam = new LinkedHashMap<String, String>();
    public Map<String, Integer> intParam = new LinkedHashMap<String, Integer>();

    @Override
    public String toString() {
        return "GeneralParam{strParam=" + strParam + ", intParam=" + intParam + '}';
    }
}
