/*
 * Adds only FileBean, which holds one url set at construction.
 */
package com.melvavio.htreader.quesBean;

public class QAArr extends ValueArr {

    public static class FileBean {
        public String url;

        public FileBean(String url) {
            this.url = url;
        }
    }
}
