/*
 * Response for one ended responder round: the answerer's name, the answer text and when it was
 * given.
 */
package com.melvavio.htreader.responder;

import com.melvavio.htreader.bean.BaseResp;

/**
 * Who answered an ended round, and what.
 */
public class ResponderFinishDetailInfo extends BaseResp<ResponderFinishDetailInfo.Data> {

    public static class Data {
        public String stateName;
        public String answerInfo;
        /** Seconds. */
        public long createTime;

        public String getStateName() {
            return stateName;
        }

        public String getAnswerInfo() {
            return answerInfo;
        }

        /**
         * Returns seconds; multiply by 1000 before passing it to Date or Calendar, which count
         * milliseconds.
         */
        public long getCreateTime() {
            return createTime;
        }
    }
}
