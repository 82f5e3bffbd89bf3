/*
 * Each ChatroomBean holds the room's title, theme, teacher name, member count, creation time as
 * text, room id, and three media flags, all read through getters.
 */
package com.melvavio.htreader.live;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * A page of a class's live chat rooms.
 */
public class ChatroomList extends BaseResp<List<ChatroomList.ChatroomBean>> {

    public static class ChatroomBean {
        public String title;
        public String chatroomTheme;
        public String teacherName;
        public int numMembers;
        public String createdTime;
        /**
         * Spelled chatroomId here but chatroom_id in ChatRoom.Data, so the two beans expose it
         * through differently named getters.
         */
        public String chatroomId;
        /** 1: images, audio, video allowed. */
        public int img;
        public int audio;
        public int video;

        public String getTitle() {
            return title;
        }

        public String getChatroomTheme() {
            return chatroomTheme;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public int getNumMembers() {
            return numMembers;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public String getChatroomId() {
            return chatroomId;
        }

        public int getImg() {
            return img;
        }

        public int getAudio() {
            return audio;
        }

        public int getVideo() {
            return video;
        }
    }
}
