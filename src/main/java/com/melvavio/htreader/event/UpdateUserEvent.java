package com.melvavio.htreader.event;

/**
 * An event with one message string fixed at construction; there is no setter.
 */
public class UpdateUserEvent {
    private String message;

    public UpdateUserEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
