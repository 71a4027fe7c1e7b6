/*
 * Holds one ranking row's user image URL, user name and reward text, all strings set in the
 * constructor and read through getters.
 */
package com.solriren.b2b.Info;

public class MoreRankInfo {

    private String userImgUrl;
    private String userName;
    private String reward;

    public MoreRankInfo(String userImgUrl, String userName, String reward)
    {
        this.userImgUrl = userImgUrl;
        this.userName = userName;
        this.reward = reward;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getReward() {
        return reward;
    }
}
