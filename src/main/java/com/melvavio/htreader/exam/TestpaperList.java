/*
 * A list of test papers, each with an int pkid, a title, and its creation time kept as a string.
 */
package com.melvavio.htreader.exam;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

public class TestpaperList extends BaseResp<List<TestpaperList.DataBean>> {

    public static class DataBean {
        public int pkid;
        public String testTitle;
        /**
         * Kept as text, so sorting by it compares characters, not times.
         */
        public String testPaperCreatetime;

        public int getPkid() {
            return pkid;
        }

        public String getTestTitle() {
            return testTitle;
        }

        public String getTestPaperCreatetime() {
            return testPaperCreatetime;
        }
    }
}
