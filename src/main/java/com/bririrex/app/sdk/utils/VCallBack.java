/*
 * A single callback that receives one untyped result object.
 */
package com.bririrex.app.sdk.utils;

public interface VCallBack {
    void callBack(Object obj);
}
