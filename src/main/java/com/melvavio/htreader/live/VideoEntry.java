/*
 * Plain holder for one video file, filled through its setters.
 */
package com.melvavio.htreader.live;

/**
 * A video file found on the device: its path and duration (ms).
 */
public class VideoEntry {
    private String path;
    /**
     * This is in milliseconds, so an int covers up to about 24.8 days (2^31 ms).
     */
    private int duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
