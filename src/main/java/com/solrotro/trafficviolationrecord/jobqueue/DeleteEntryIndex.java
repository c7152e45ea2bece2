package com.solrotro.trafficviolationrecord.jobqueue;

/**
 * Which clip of the batch upload is done: its index and the name of its picture, by which the
 * video tab finds the row to remove (delete_entry).
 */
public class DeleteEntryIndex {
    private int index;
    private String imageName;

    public DeleteEntryIndex(int index, String imageName) {
        this.index = index;
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }
}
