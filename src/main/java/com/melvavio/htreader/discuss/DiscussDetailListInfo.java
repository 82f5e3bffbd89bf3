/*
 * One page of replies. Each Data row holds the reply text, time, like count, the author's
 * nickname, head image, sex and roles, and the ids of the users who liked it.
 */
package com.melvavio.htreader.discuss;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * A page of the replies to one discussion.
 */
public class DiscussDetailListInfo extends BaseResp<List<DiscussDetailListInfo.Data>> {

    public static class Data {
        public int pkid;
        public String replyInfo;
        /** Seconds. */
        public long createTime;
        /**
         * likeNum and the size of likeUserId arrive separately, and nothing here keeps them equal,
         * so pick one source when showing a count.
         */
        public int likeNum;
        public String nickName;
        public String headImg;
        public int sex;
        /** "ROLE_TEACHER" for a teacher's reply. */
        public String roles;
        /** Ids of the users who liked the reply. */
        public List<String> likeUserId;

        public int getPkid() {
            return pkid;
        }

        public String getReplyInfo() {
            return replyInfo;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getSex() {
            return sex;
        }

        public String getRoles() {
            return roles;
        }

        /**
         * Returns the list itself, not a copy. To check whether a given user liked the reply, call
         * contains with that user's id as a string.
         */
        public List<String> getLikeUserId() {
            return likeUserId;
        }
    }
}
