package com.melvavio.htreader.bean;

import com.melvavio.htreader.HttpResp;

/**
 * Answer to a notes upload: {error, url} with the address of the synced notes page.
 */
public class BookSysc extends HttpResp {
    /**
     * Stays null when the answer carries no url.
     */
    public String url;

    public String getUrl() {
        return url;
    }
}
