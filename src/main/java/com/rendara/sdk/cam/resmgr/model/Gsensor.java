/*
 * Parses one $GSENSOR line from the camera. The raw line is kept, and only the time in ms is
 * stored from it. The x, y and z values must be present for the line to match.
 */
package com.rendara.sdk.cam.resmgr.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * G-sensor数据: $GSENSOR,&lt;time ms&gt;,&lt;x&gt;,&lt;y&gt;,&lt;z&gt;
 */
public class Gsensor {

    public long time; // time (ms)
    public boolean isValid = false; // 当前数据是否有效
    public String gsensorFlag; // gsensor特征数据

    /**
     * Compile once and pass the result to each build call. Negative decimals are allowed for the
     * axes, and whitespace may trail the line.
     */
    public static Pattern makePattern() {
        return Pattern.compile("\\$GSENSOR,(\\d+),(-?[0-9.]+),(-?[0-9.]+),(-?[0-9.]+)\\s*");
    }

    /**
     * A line that does not match gives an invalid Gsensor with time 0; never throws.
     */
    public static Gsensor build(Pattern pattern, String gsensorFlag) {
        Gsensor gsensor = new Gsensor();
        gsensor.gsensorFlag = gsensorFlag;
        Matcher matcher = pattern.matcher(gsensorFlag);
        // matches needs the whole line to fit the pattern, not just a part of it.
        if (matcher.matches()) {
            try {
                gsensor.time = Long.parseLong(matcher.group(1));
                gsensor.isValid = true;
            } catch (NumberFormatException e) {
                gsensor.isValid = false;
            }
        }
        return gsensor;
    }

    @Override
    public String toString() {
        return gsensorFlag;
    }
}
