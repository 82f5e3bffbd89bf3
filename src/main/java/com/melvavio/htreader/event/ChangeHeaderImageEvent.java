/*
 * An immutable event carrying one image path, set only in the constructor.
 */
package com.melvavio.htreader.event;

public class ChangeHeaderImageEvent {
    private String path;

    public ChangeHeaderImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
