/*
 * Parcelable student record that can travel in Intents or Bundles. Equality and hashing use pkid
 * only, so collections treat two objects with the same pkid as one member, whatever their other
 * fields hold. The two transient flags are not parceled, so a member rebuilt from a parcel comes
 * back unchecked and enabled.
 */
package com.melvavio.htreader.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student as a group member; equal by pkid. check and enable are only kept on screen.
 */
public class Member implements Parcelable {
    private int pkid;
    private String headImg;
    private String nickname;
    private String stateName;
    private int sex;
    private String number;
    private transient boolean check;
    /**
     * This stays true after unparceling, since field initializers run before the constructor body.
     */
    private transient boolean enable = true;

    public Member() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods.
     */
    protected Member(Parcel in) {
        pkid = in.readInt();
        headImg = in.readString();
        nickname = in.readString();
        stateName = in.readString();
        sex = in.readInt();
        number = in.readString();
    }

    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkid);
        dest.writeString(headImg);
        dest.writeString(nickname);
        dest.writeString(stateName);
        dest.writeInt(sex);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // An instance of any subclass with the same pkid also counts as equal.
        return o instanceof Member && ((Member) o).pkid == pkid;
    }

    @Override
    public int hashCode() {
        // Returning pkid keeps hashCode consistent with equals for HashSet and HashMap.
        return pkid;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStateName() {
        return stateName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
