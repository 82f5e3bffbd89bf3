/*
 * Response body for a chat room's members: data holds a list of affiliations, each pairing a chat
 * user name with the nickname, avatar url and sex used to show that member.
 */
package com.melvavio.htreader.live;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * The members of a chat room, from the app server.
 */
public class RoomMemberList extends BaseResp<RoomMemberList.DataBean> {

    public static class DataBean {
        public List<AffiliationsBean> affiliations;

        public List<AffiliationsBean> getAffiliations() {
            return affiliations;
        }

        public static class AffiliationsBean {
            /** The chat user name. */
            public String userName;
            public String nickName;
            public String imageUrl;
            /**
             * sex is a plain int with no named values here.
             */
            public int sex;

            public String getUserName() {
                return userName;
            }

            public String getNickName() {
                return nickName;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public int getSex() {
                return sex;
            }
        }
    }
}
