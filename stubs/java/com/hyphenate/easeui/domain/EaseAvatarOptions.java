/* Stand-in for the EaseUI kit: avatar shape (1 = round, 2 = rectangle). */
package com.hyphenate.easeui.domain;

public class EaseAvatarOptions {
    private int avatarShape;

    public void setAvatarShape(int avatarShape) {
        this.avatarShape = avatarShape;
    }
}
