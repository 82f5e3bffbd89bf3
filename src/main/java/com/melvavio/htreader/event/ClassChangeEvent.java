package com.melvavio.htreader.event;

/**
 * A class changed: its new name (may be empty) and status (0 open, 1 closed).
 */
public class ClassChangeEvent {
    private String message;
    /**
     * statu is the only mutable field, and it stays 0 unless setStatu is called.
     */
    private int statu;

    /**
     * The no-argument form leaves message null, so receivers must allow a null name.
     */
    public ClassChangeEvent() {
    }

    public ClassChangeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }
}
