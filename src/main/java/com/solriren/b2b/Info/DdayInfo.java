/*
 * Holds one winner entry: winner type, round, service code, user number, rank, reward, and a
 * confirmation flag and date. All values are filled by the constructor and read through getters.
 */
package com.solriren.b2b.Info;

public class DdayInfo {

    /**
     * The empty-string and zero defaults are overwritten by the only constructor, so a null
     * argument ends up stored as null rather than as the default.
     */
    public String winnerType = "";
    public int round = 0;
    public String serviceCode = "";
    public String userNum = "";
    public int rankNum = 0;
    /**
     * rewardCash and confirmYN are kept as the strings they were given; nothing here converts them
     * to a number or a boolean.
     */
    public String rewardCash = "";
    public String confirmYN = "";
    public String confirmDate = "";

    public DdayInfo(String winnerType, int round, String serviceCode, String userNum, int rankNum, String rewardCash, String confirmYN, String confirmDate) {
        this.winnerType = winnerType;
        this.round = round;
        this.serviceCode = serviceCode;
        this.userNum = userNum;
        this.rankNum = rankNum;
        this.rewardCash = rewardCash;
        this.confirmYN = confirmYN;
        this.confirmDate = confirmDate;
    }

    public String getWinnerType() {
        return winnerType;
    }

    public int getRound() {
        return round;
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

    public String getRewardCash() {
        return rewardCash;
    }

    public String getConfirmYN() {
        return confirmYN;
    }

    public String getConfirmDate() {
        return confirmDate;
    }
}
