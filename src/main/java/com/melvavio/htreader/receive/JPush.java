/*
 * Push payload: a title plus an InfoBean with the item's push type, type, url, file name, two long
 * times and an id. Both classes are Serializable, so a whole payload can travel as one Intent
 * extra. InfoBean carries its own title besides the outer one.
 */
package com.melvavio.htreader.receive;

import java.io.Serializable;

public class JPush implements Serializable {
    public String title;
    public InfoBean info;

    public String getTitle() {
        return title;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {
        public int pushType;
        /**
         * pkid is a string here, unlike the int pkid fields of the response beans.
         */
        public String pkid;
        public long pushTime;
        public String type;
        public String url;
        public String fileName;
        public long createTime;
        public String title;

        public int getPushType() {
            return pushType;
        }

        public String getPkid() {
            return pkid;
        }

        public long getPushTime() {
            return pushTime;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getTitle() {
            return title;
        }
    }
}
