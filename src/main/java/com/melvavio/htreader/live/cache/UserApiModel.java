/*
 * ORMLite row for the chat_user table, mapping each field to the named column.
 */
package com.melvavio.htreader.live.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat user's nickname and avatar, cached by chat user name.
 */
@DatabaseTable(tableName = "chat_user")
public class UserApiModel {
    /**
     * The database fills this on create; the int key matches the Dao's Integer id type.
     */
    @DatabaseField(generatedId = true, columnName = "Id")
    private int id;
    /**
     * userName carries no unique index, so nothing here stops two rows from holding the same user.
     */
    @DatabaseField(columnName = "userName")
    private String userName;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "imageUrl")
    private String imageUrl;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
