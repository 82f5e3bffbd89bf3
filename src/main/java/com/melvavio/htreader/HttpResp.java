/*
 * A mutable holder; before it is filled, error is 0 and body is null.
 */
package com.melvavio.htreader;

/**
 * The common {error, body} answer: error 0 is success, body is the message to show.
 */
public class HttpResp {
    public int error;
    public String body;

    public int getError() {
        return error;
    }

    public String getBody() {
        return body;
    }
}
