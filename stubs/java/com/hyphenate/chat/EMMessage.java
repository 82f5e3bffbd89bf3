/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): a message with sender, receiver and body. */
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    final String to;
    private final EMMessageBody body;
    private ChatType chatType;

    private EMMessage(String from, String to, EMMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, new EMTextMessageBody(content));
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public enum ChatType {
        ChatRoom
    }
}
