/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): chat rooms kept in memory in place of the IM server. */
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMChatRoomManager {
    private final Map<String, EMChatRoom> rooms = new HashMap<>();

    /**
     * fetchMembers is ignored here; in the Hyphenate SDK it decides whether the member list is
     * fetched too.
     */
    public synchronized EMChatRoom fetchChatRoomFromServer(String roomId, boolean fetchMembers) throws HyphenateException {
        if (!EMClient.getInstance().isLoggedIn()) {
            throw new HyphenateException(201, "User is not logged in");
        }
        return room(roomId);
    }

    public synchronized void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            callback.onError(201, "User is not logged in");
            return;
        }
        EMChatRoom room = room(roomId);
        if (!room.members.contains(user)) {
            room.members.add(user);
        }
        callback.onSuccess(room);
    }

    public synchronized void leaveChatRoom(String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room != null) {
            room.members.remove(EMClient.getInstance().getCurrentUser());
        }
    }

    private EMChatRoom room(String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room == null) {
            room = new EMChatRoom(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }
}
