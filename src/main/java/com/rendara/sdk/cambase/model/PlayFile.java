package com.rendara.sdk.cambase.model;

/**
 * A loop-recording (playback) file on the camera, named S_<yyyyMMddHHmmss>_<n>_<seconds>[_S].MP4.
 * Files are the same when their names are.
 */
public class PlayFile extends ResFile {
    /** recorded time per played time (time-lapse files); 1 when the camera tells none */
    public float compressRaito = 1;

    public PlayFile(String cameraMAC, String name) {
        this.cameraMAC = cameraMAC;
        this.name = name;
        this.type = resolveType(name);
        EventFile.parseName(this, name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayFile)) {
            return false;
        }
        return name != null ? name.equals(((PlayFile) o).name) : ((PlayFile) o).name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PlayFile{name='" + name + "', start=" + start + ", duration=" + duration + '}';
    }
}
