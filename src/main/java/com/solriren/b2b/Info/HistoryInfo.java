/*
 * Holds one reward history entry: a date string, winner type, reward round, service code, user
 * number, a comment, rank and reward amount. All values are set by the constructor and read
 * through getters.
 */
package com.solriren.b2b.Info;

public class HistoryInfo {

    private String dateString;
    private String winnerType;
    private int rewardRound;
    private String serviceCode;
    private String userNum;
    private String comment;
    private int rankNum;
    /**
     * Unlike DdayInfo's string rewardCash, the reward amount here is an int.
     */
    private int rewardCash;

    /**
     * The comment is passed sixth, between userNum and rankNum, while its getter comes last.
     */
    public HistoryInfo(String dateString, String winnerType, int rewardRound, String serviceCode, String userNum, String comment, int rankNum, int rewardCash) {
        this.dateString = dateString;
        this.winnerType = winnerType;
        this.rewardRound = rewardRound;
        this.serviceCode = serviceCode;
        this.userNum = userNum;
        this.comment = comment;
        this.rankNum = rankNum;
        this.rewardCash = rewardCash;
    }

    public String getDateString() {
        return dateString;
    }

    public String getWinnerType() {
        return winnerType;
    }

    public int getRewardRound() {
        return rewardRound;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getUserNum() {
        return userNum;
    }

    public int getRankNum() {
        return rankNum;
    }

    public int getRewardCash() {
        return rewardCash;
    }

    public String getComment() {
        return comment;
    }
}
