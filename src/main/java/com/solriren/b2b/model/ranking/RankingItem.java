/*
 * Holds one ranking row as five public fields, three strings then two ints, with no logic of its
 * own.
 */
package com.solriren.b2b.model.ranking;

import com.solriren.nobug.model.BaseModel;

public class RankingItem extends BaseModel {

    private static final long serialVersionUID = 1361008266990362587L;

    public String user_no;
    public String user_name;
    public String user_profile_img_path;
    public int user_total_xp;
    public int top_ranking;
}
