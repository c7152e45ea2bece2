/*
 * The width and height of the decoded video, as handed to formatChanged.
 */
package com.bririrex.app.sdk.utils.decoder;

/**
 * 解码出的视频格式
 */
public class VMediaVideoFormater {
    public int width;
    public int height;
}
