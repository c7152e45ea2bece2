package com.rendara.sdk.cambase.model;

/**
 * An event picture or clip on the camera. Its name tells what it is:
 * {@code <flag>_<yyyyMMddHHmmss>[_<letter>][_<n>_<seconds>][_S].<ext>}, e.g. A_20240101120000.jpg or
 * N_20240101120000_B_1_30.MP4.
 */
public class EventFile extends ResFile {
    /** size on the camera, bytes */
    public long fileSize;
    /** the clip that belongs to this picture, if the camera names one */
    public EventFile attach;

    public EventFile(String cameraMAC, String name) {
        this.cameraMAC = cameraMAC;
        this.name = name;
        this.type = resolveType(name);
        parseName(this, name);
    }

    /**
     * Start from the 14-digit token; duration (ms) from the second number after it, as the camera
     * writes its clip names.
     */
    static void parseName(ResFile file, String name) {
        if (name == null) {
            return;
        }
        int dot = name.lastIndexOf('.');
        String[] tokens = (dot > 0 ? name.substring(0, dot) : name).split("_");
        int i = 0;
        while (i < tokens.length && !(tokens[i].length() == 14 && isSignedInteger(tokens[i]))) {
            i++;
        }
        if (i == tokens.length) {
            return;
        }
        try {
            file.start = parseTime(tokens[i]);
        } catch (IllegalArgumentException e) {
            return;
        }
        int numbers = 0;
        for (i++; i < tokens.length; i++) {
            if (!isSignedInteger(tokens[i])) {
                continue;
            }
            if (++numbers == 2) {
                file.duration = Long.parseLong(tokens[i]) * 1000;
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "EventFile{name='" + name + "', cameraMAC='" + cameraMAC + "', type=" + type + ", start=" + start
                + ", duration=" + duration + ", fileSize=" + fileSize + ", attach=" + attach + '}';
    }
}
