package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options (the SDK is not served): whether an address
 * is wanted and how often (ms) locations are asked for; 0 asks once.
 */
public class LocationClientOption {
    boolean isNeedAddress;
    int scanSpan;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
