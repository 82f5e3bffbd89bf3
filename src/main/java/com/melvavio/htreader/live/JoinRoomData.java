/*
 * Holds the book id, class id and user id sent as JSON to join a chat room.
 */
package com.melvavio.htreader.live;

public class JoinRoomData {
    String bookId;
    String classId;
    int userId;

    public JoinRoomData(String bookId, String classId, int userId) {
        this.bookId = bookId;
        this.classId = classId;
        this.userId = userId;
    }
}
