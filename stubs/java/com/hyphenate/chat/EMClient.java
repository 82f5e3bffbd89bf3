/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): login state and chat rooms kept in memory; callbacks run at once. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Does nothing in this stub; the Hyphenate SDK turns its debug logging on or off.
     */
    public void setDebugMode(boolean debugMode) {
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty()) {
            callback.onError(101, "Username is invalid");
        } else if (currentUser != null) {
            callback.onError(200, "User is already login");
        } else {
            currentUser = userName;
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        callback.onSuccess();
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
