/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): the messages of one chat kept in memory. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    final List<EMMessage> messages = new ArrayList<>();

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public enum EMConversationType {
        ChatRoom
    }
}
