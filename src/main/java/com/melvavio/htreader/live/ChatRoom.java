/*
 * A created room: data holds its chatroom_id string and the img, audio and video ints.
 */
package com.melvavio.htreader.live;

import com.melvavio.htreader.bean.BaseResp;

/**
 * A created chat room.
 */
public class ChatRoom extends BaseResp<ChatRoom.Data> {

    public static class Data {
        public String chatroom_id;
        /**
         * Three int flags, with no checks on their range.
         */
        public int img;
        public int audio;
        public int video;

        public String getChatroom_id() {
            return chatroom_id;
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
