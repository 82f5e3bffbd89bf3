/*
 * data is a list of DataBean entries, each only an int pkid and a title string.
 */
package com.melvavio.htreader.exam;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

public class BookCatelog extends BaseResp<List<BookCatelog.DataBean>> {

    public static class DataBean {
        public int pkid;
        public String title;

        public int getPkid() {
            return pkid;
        }

        public String getTitle() {
            return title;
        }
    }
}
