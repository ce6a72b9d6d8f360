/*
 * Stand-in for the JMessage SDK's UserInfo: a user's name, nickname and avatar. Instances handed
 * out are snapshots; changes reach the account through JMessageClient.updateMyInfo.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {

    public enum Field {
        nickname, all
    }

    private final String userName;
    private String nickname;
    private String avatar;
    private File avatarFile;

    UserInfo(String userName) {
        this.userName = userName;
    }

    UserInfo copy() {
        UserInfo c = new UserInfo(userName);
        c.nickname = nickname;
        c.avatar = avatar;
        c.avatarFile = avatarFile;
        return c;
    }

    void setAvatarFile(File file) {
        avatarFile = file;
        avatar = file == null ? null : file.getAbsolutePath();
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The avatar's path (null until JMessageClient.updateUserAvatar). */
    public String getAvatar() {
        return avatar;
    }

    public File getAvatarFile() {
        return avatarFile;
    }

    /** The nickname, or the user name when there is none. */
    public String getDisplayName() {
        return nickname == null || nickname.isEmpty() ? userName : nickname;
    }

    @Override
    public String toString() {
        return "UserInfo{" + userName + ", nickname=" + nickname + ", avatar=" + avatar + "}";
    }
}
