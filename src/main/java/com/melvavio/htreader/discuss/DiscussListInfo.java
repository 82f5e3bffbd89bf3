/*
 * Each row carries its pkid, title, creation time and reply count. Everything except title is
 * primitive, so a missing number reads 0.
 */
package com.melvavio.htreader.discuss;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * A page of discussions.
 */
public class DiscussListInfo extends BaseResp<List<DiscussListInfo.Data>> {

    public static class Data {
        public int pkid;
        public String title;
        /** Seconds. */
        public long createTime;
        /** Number of replies. */
        public int nums;

        public int getPkid() {
            return pkid;
        }

        public String getTitle() {
            return title;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getNums() {
            return nums;
        }
    }
}
