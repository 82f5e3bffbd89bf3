/*
 * One resource file per DataBean: ids, title, file name, type and size, url, push and feedback
 * flags with a feedback url, two long timestamps and a free-form fileInfo string. The fields are
 * public, so the setters are just another way in. They let a caller change the title, name, url,
 * the two flags and fileInfo on an object already held in a list.
 */
package com.melvavio.htreader.resourse;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * A page of resource files: {error, body, data:[DataBean]}.
 */
public class ResFile extends BaseResp<List<ResFile.DataBean>> {

    public static class DataBean {
        public int pkid;
        /**
         * resId is a separate id from pkid and has no setter.
         */
        public int resId;
        public String title;
        public String fileName;
        public String fileType;
        /**
         * This is a long, so sizes above 2^31 bytes (about 2.1 GB) still fit.
         */
        public long fileSize;
        public String url;
        public int type;
        /**
         * ispush and isfeedback are int flags whose values are not defined here.
         */
        public int ispush;
        public int isfeedback;
        public String feedbackUrl;
        /**
         * createTime and pushTime are longs whose unit is not given here.
         */
        public long createTime;
        public long pushTime;
        public String fileInfo;

        public int getPkid() {
            return pkid;
        }

        public void setPkid(int pkid) {
            this.pkid = pkid;
        }

        public int getResId() {
            return resId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileType() {
            return fileType;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public int getIspush() {
            return ispush;
        }

        public void setIspush(int ispush) {
            this.ispush = ispush;
        }

        public int getIsfeedback() {
            return isfeedback;
        }

        public void setIsfeedback(int isfeedback) {
            this.isfeedback = isfeedback;
        }

        public String getFeedbackUrl() {
            return feedbackUrl;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getPushTime() {
            return pushTime;
        }

        public String getFileInfo() {
            return fileInfo;
        }

        public void setFileInfo(String fileInfo) {
            this.fileInfo = fileInfo;
        }
    }
}
