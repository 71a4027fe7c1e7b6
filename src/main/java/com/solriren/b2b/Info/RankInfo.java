/*
 * Holds one ranking entry's user image, name, id, experience points, an xp date string and a prize
 * amount, all read through getters.
 */
package com.solriren.b2b.Info;

public class RankInfo {

    private String userImgUrl;
    private String userName;
    private String userId;
    private String xpDate;
    private int exp;
    private int prize;

    /**
     * The int exp comes third, before userId and xpdate, so argument order differs from field
     * order.
     */
    public RankInfo(String userImgUrl, String userName, int exp, String userId, String xpdate, int prize)
    {
        this.userImgUrl = userImgUrl;
        this.userName = userName;
        this.userId = userId;
        this.xpDate = xpdate;
        this.exp = exp;
        this.prize = prize;
    }

    public String getXpDate() {
        return xpDate;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public String getUserName() {
        return userName;
    }

    public int getExp() {
        return exp;
    }

    public String getUserId() {
        return userId;
    }

    public int getPrize() {
        return prize;
    }
}
