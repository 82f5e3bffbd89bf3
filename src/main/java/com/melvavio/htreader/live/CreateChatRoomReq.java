/*
 * The request data is filled through setters only. The fields are package-private with no getters,
 * so only same-package code or a reflective serializer can read them.
 */
package com.melvavio.htreader.live;

/**
 * The "data" of the create-room request, sent as JSON.
 */
public class CreateChatRoomReq {
    String bookId;
    String classId;
    String title;
    String description;
    String teacherId;
    /**
     * img, audio and video stay 0 when their setters are not called.
     */
    int img;
    int audio;
    int video;
    /** 2 all muted, 1 not. */
    int mute_status;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    /**
     * Any int is accepted here. The field's comment names only 1 and 2, and an unset field stays
     * 0.
     */
    public void setMute_status(int mute_status) {
        this.mute_status = mute_status;
    }
}
