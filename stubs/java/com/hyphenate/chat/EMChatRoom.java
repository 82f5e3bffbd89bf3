/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): a chat room kept in memory. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {
    private final String id;
    private String name = "";
    final List<String> members = new ArrayList<>();

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Always empty here, unlike the SDK's room name.
     */
    public String getName() {
        return name;
    }

    public List<String> getMemberList() {
        return new ArrayList<>(members);
    }
}
