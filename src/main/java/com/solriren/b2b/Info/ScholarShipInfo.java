/*
 * Holds one scholarship winner: user id, price, type text, user name and image URL, read through
 * getters.
 */
package com.solriren.b2b.Info;

public class ScholarShipInfo {

    private String userId = "";
    private String price = "";
    private String typeString = "";
    private String userName = "";
    private String userImgUrl = "";

    /**
     * Takes price before userId, the reverse of the five-argument constructor, and leaves
     * typeString empty.
     */
    public ScholarShipInfo(String price, String userId, String userName, String userImgUrl)
    {
        this.price = price;
        this.userId = userId;
        this.userName = userName;
        this.userImgUrl = userImgUrl;
    }

    /**
     * Same argument order as RewardRankInfo's user-entry constructor.
     */
    public ScholarShipInfo(String userId, String price, String typeString, String userName, String userImgUrl)
    {
        this.userId = userId;
        this.price = price;
        this.typeString = typeString;
        this.userName = userName;
        this.userImgUrl = userImgUrl;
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
