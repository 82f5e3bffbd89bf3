/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): conversations kept in memory; a sent message goes at once to every listener. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    /**
     * Unlike the Easemob SDK, nothing goes to a server: the message is stored, and every listener,
     * the sender's included, gets onMessageReceived at once on the calling thread.
     */
    public void sendMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.to, EMConversation.EMConversationType.ChatRoom, true);
        synchronized (conversation) {
            conversation.messages.add(message);
        }
        List<EMMessageListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        for (EMMessageListener listener : targets) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
