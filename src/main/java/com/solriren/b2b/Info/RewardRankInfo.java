/*
 * Holds one item of a reward ranking list, which is either a user entry or a closing marker
 * carrying a count.
 */
package com.solriren.b2b.Info;

public class RewardRankInfo {

    private String userId = "";
    private String price = "";
    private String typeString = "";
    private String userName = "";
    private String userImgUrl = "";
    private boolean isLast = false;
    private int moreCount = 0;


    /**
     * A regular ranking entry. isLast stays false and moreCount stays 0.
     */
    public RewardRankInfo(String userId, String price, String typeString, String userName, String userImgUrl)
    {
        this.userId = userId;
        this.price = price;
        this.typeString = typeString;
        this.userName = userName;
        this.userImgUrl = userImgUrl;
    }

    /**
     * Builds the closing marker: isLast is true and moreCount is set, while every user field keeps
     * its empty-string default. Callers can tell a marker from a user entry only through isLast().
     */
    public RewardRankInfo(int moreCount)
    {
        isLast = true;
        this.moreCount = moreCount;
    }

    public int getMoreCount() {
        return moreCount;
    }

    public boolean isLast() {
        return isLast;
    }

    public String getUserId() {
        return userId;
    }

    public String getPrice() {
        return price;
    }

    public String getTypeString() {
        return typeString;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

}
