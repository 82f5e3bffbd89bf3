/*
 * Adds one typed data payload to HttpResp; subclasses fix T per answer.
 */
package com.melvavio.htreader.bean;

import com.melvavio.htreader.HttpResp;

/**
 * An {error, body, data} answer.
 */
public class BaseResp<T> extends HttpResp {
    public T data;

    public T getData() {
        return data;
    }
}
