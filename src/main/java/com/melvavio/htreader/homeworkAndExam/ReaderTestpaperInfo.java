/*
 * Each Data row pairs quesTitle with userAnswer and answer. It gives the question's type as
 * typeId, quesTypName and definedType, holds Is_Score and score as ints, and lists attached files
 * as FileBean entries. All int fields read 0 when missing.
 */
package com.melvavio.htreader.homeworkAndExam;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

public class ReaderTestpaperInfo extends BaseResp<List<ReaderTestpaperInfo.Data>> {

    public static class Data {
        public int pkid;
        public int typeId;
        /**
         * The field keeps its underscore and capitals, and getIs_Score follows the same spelling.
         */
        public int Is_Score;
        public int score;
        public String definedType;
        public String quesTypName;
        public String quesTitle;
        public String userAnswer;
        public String answer;
        /**
         * A reference field, so it is null unless the answer filled in a files list; guard it
         * before iterating.
         */
        public List<FileBean> files;

        public int getPkid() {
            return pkid;
        }

        public int getTypeId() {
            return typeId;
        }

        public int getIs_Score() {
            return Is_Score;
        }

        public int getScore() {
            return score;
        }

        public String getDefinedType() {
            return definedType;
        }

        public String getQuesTypName() {
            return quesTypName;
        }

        public String getQuesTitle() {
            return quesTitle;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public String getAnswer() {
            return answer;
        }

        public List<FileBean> getFiles() {
            return files;
        }
    }

    /**
     * Holds only a url string, one per attached file.
     */
    public static class FileBean {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
