/*
 * Holds one banner entry: its id, target link and image address.
 */
package com.melvavio.htreader.bean;

public class Banner {
    public int id;
    public String redirect_url;
    public String banner_img;
}
