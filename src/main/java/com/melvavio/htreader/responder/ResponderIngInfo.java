/*
 * Response with the current rounds in firstAnswerData and the ids of students who are locked out
 * in completeUserId. Checking the current user against completeUserId needs the id as a string,
 * because that list holds strings while the pkid fields are ints.
 */
package com.melvavio.htreader.responder;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * The class's current responder round as a student sees it.
 */
public class ResponderIngInfo extends BaseResp<ResponderIngInfo.Data> {

    public static class Data {
        public List<FirstAnswerData> firstAnswerData;
        /** Ids of the students who may no longer answer. */
        public List<String> completeUserId;

        public List<FirstAnswerData> getFirstAnswerData() {
            return firstAnswerData;
        }

        public List<String> getCompleteUserId() {
            return completeUserId;
        }

        public static class FirstAnswerData {
            public int pkid;
            public String title;
            /** 2 ended, 3 taken. */
            public int status;

            public int getPkid() {
                return pkid;
            }

            public String getTitle() {
                return title;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
