/*
 * Groups scholarship entries with a date and, when the first constructor is used, a round number.
 */
package com.solriren.b2b.Info;

import java.util.ArrayList;

public class ScholarRankListInfo {

    private int roundNum = 0;
    private String date = "";
    private ArrayList<ScholarShipInfo> scholarShipInfoList = new ArrayList<ScholarShipInfo>();

    public ScholarRankListInfo(int roundNum, String date, ArrayList<ScholarShipInfo> scholarShipInfoList) {
        this.roundNum = roundNum;
        this.date = date;
        this.scholarShipInfoList = scholarShipInfoList;
    }

    /**
     * Without a round number, roundNum keeps its default of 0, which getRoundNum then returns.
     */
    public ScholarRankListInfo(String date, ArrayList<ScholarShipInfo>scholarShipInfos) {
        this.date = date;
        this.scholarShipInfoList = scholarShipInfos;
    }

    public int getRoundNum() {
        return roundNum;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<ScholarShipInfo> getScholarShipInfoList() {
        return scholarShipInfoList;
    }
}
