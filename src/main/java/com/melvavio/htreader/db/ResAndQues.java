/*
 * data holds two lists, resourceData and questionData, both of DataBean rows that pair a bookId
 * with a num value.
 */
package com.melvavio.htreader.db;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

public class ResAndQues extends BaseResp<ResAndQues.Data> {

    public static class Data {
        public List<DataBean> resourceData;
        public List<DataBean> questionData;

        public List<DataBean> getResourceData() {
            return resourceData;
        }

        public List<DataBean> getQuestionData() {
            return questionData;
        }
    }

    public static class DataBean {
        public int bookId;
        /**
         * Both are primitive ints, so a missing value reads 0, not null.
         */
        public int num;

        public int getBookId() {
            return bookId;
        }

        public int getNum() {
            return num;
        }
    }
}
