/*
 * Groups lesson cards under one title. The constructor stores the given list in place of the empty
 * default, and the getter returns that same object, so changes made through either reference show
 * in both.
 */
package com.solriren.b2b.Info;

import java.util.ArrayList;

public class MainListInfo {

    private ArrayList<MainInfo> mainInfoArrayList = new ArrayList<MainInfo>();
    private String title;

    public MainListInfo(String title, ArrayList<MainInfo> mainInfoArrayList)
    {
        this.title = title;
        this.mainInfoArrayList = mainInfoArrayList;
    }

    public String getTitle() {
        return title;
    }


    public ArrayList<MainInfo> getMainInfoArrayList() {
        return mainInfoArrayList;
    }
}
