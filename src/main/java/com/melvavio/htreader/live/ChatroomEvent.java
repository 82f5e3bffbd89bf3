/*
 * Carries the tab index that ChatroomActivity selects and reloads from page one.
 */
package com.melvavio.htreader.live;

public class ChatroomEvent {
    int statu;

    public ChatroomEvent(int statu) {
        this.statu = statu;
    }
}
