package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;

/**
 * What one step of the batch upload hands to the next: the clip, its place in the batch and the
 * name of its picture.
 */
public class UploadByOSSBody implements Serializable {
    private static final long serialVersionUID = 1L;

    private VideoBean bean;
    private int index;
    private String imageName;

    public UploadByOSSBody(VideoBean bean, int index, String imageName) {
        this.bean = bean;
        this.index = index;
        this.imageName = imageName;
    }

    public VideoBean getBean() {
        return bean;
    }

    public int getIndex() {
        return index;
    }

    public String getImageName() {
        return imageName;
    }
}
