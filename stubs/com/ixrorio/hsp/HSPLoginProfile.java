/*
 * Stand-in for the HSP SDK's profile of the logged-in user, as the game may change it.
 */
package com.ixrorio.hsp;

public class HSPLoginProfile {

    private String nickname;
    private String profileImageUrl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }
}
