/*
 * Groups one round's reward ranking: a round number, a date, and two separate lists of
 * RewardRankInfo items, week and china. The constructor stores the given lists in place of the
 * empty defaults, and the getters return those same objects, so a null argument makes its getter
 * return null.
 */
package com.solriren.b2b.Info;

import java.util.ArrayList;

public class RewardRankListInfo {

    private int round = 0;
    private String date = "";
    private ArrayList<RewardRankInfo> weekArrayList = new ArrayList<RewardRankInfo>();
    private ArrayList<RewardRankInfo> chinaArrayList = new ArrayList<RewardRankInfo>();

    public RewardRankListInfo(int round, String date, ArrayList<RewardRankInfo> weekArrayList, ArrayList<RewardRankInfo> chinaArrayList)
    {
        this.round = round;
        this.date = date;
        this.weekArrayList = weekArrayList;
        this.chinaArrayList = chinaArrayList;
    }

    public int getRound() {
        return round;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<RewardRankInfo> getWeekArrayList() {
        return weekArrayList;
    }

    public ArrayList<RewardRankInfo> getChinaArrayList() {
        return chinaArrayList;
    }

}
