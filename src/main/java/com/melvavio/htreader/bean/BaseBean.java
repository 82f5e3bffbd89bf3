/*
 * Generic response wrapper pairing a status code and message with a typed payload.
 */
package com.melvavio.htreader.bean;

public class BaseBean<T> {

    public int code;
    public String msg;
    public T data;

}
