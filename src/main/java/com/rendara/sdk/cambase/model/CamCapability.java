package com.rendara.sdk.cambase.model;

/**
 * What the camera can do beyond the base set.
 */
public class CamCapability {
    /** the camera packs thumbnails of its playback files */
    public boolean isSupportThumb;
    /** the camera keeps a small-stream copy (_S) of its event videos */
    public boolean isSuportSmallStream;

    @Override
    public String toString() {
        return "CamCapability{isSupportThumb=" + isSupportThumb + ", isSuportSmallStream=" + isSuportSmallStream + '}';
    }
}
