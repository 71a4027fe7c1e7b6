/*
 * Pages through scholarship results in a ViewPager. setLayout must run first so that the adapter
 * exists before setData fills the shared list with five fixed entries and refreshes it.
 */
package com.solriren.b2b;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solriren.b2b.Adapter.ScholarResultPagerAdapter;
import com.solriren.b2b.Info.ScholarResultInfo;
import com.solriren.nobug.activity.PendingActivity;

import java.util.ArrayList;

public class ScholarResultActivity extends PendingActivity {

    private ViewPager viewPager;
    private ScholarResultPagerAdapter scholarResultPagerAdapter;
    /**
     * The adapter holds this same list, so entries added in setData appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ScholarResultInfo> scholarInfoList = new ArrayList<>();

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_scholar_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        setData();
    }

    private void setLayout() {
        viewPager = (ViewPager) findViewById(R.id.scholar_result_pager);
        scholarResultPagerAdapter = new ScholarResultPagerAdapter(this, scholarInfoList);
        viewPager.setAdapter(scholarResultPagerAdapter);

    }

    private void setData() {
        // Each entry sets only its first field; the other three are empty strings.
        scholarInfoList.add(new ScholarResultInfo("hi", "", "", ""));
        scholarInfoList.add(new ScholarResultInfo("hello", "", "", ""));
        scholarInfoList.add(new ScholarResultInfo("kaka", "", "", ""));
        scholarInfoList.add(new ScholarResultInfo("nimo", "", "", ""));
        scholarInfoList.add(new ScholarResultInfo("bu", "", "", ""));

        scholarResultPagerAdapter.notifyDataSetChanged();
    }
}
