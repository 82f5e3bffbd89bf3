package com.melvavio.htreader.bean;

/**
 * One url nested in data; read it as getData().getUrl().
 */
public class UrlData extends BaseResp<UrlData.Data> {

    public static class Data {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
