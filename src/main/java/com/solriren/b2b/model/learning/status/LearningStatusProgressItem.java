/*
 * Per-tab progress with a rate, an xp value and a current field defaulting to 0.
 */
package com.solriren.b2b.model.learning.status;

import com.solriren.nobug.model.BaseModel;

public class LearningStatusProgressItem extends BaseModel {
	private static final long serialVersionUID = 2364451168129436537L;
	public String tab_type;
	public int tab_progress_rate;
	public int xp;
    public int current = 0;

	/**
	 * Zero or negative xp both give "XP + 0"; xp 15 gives "XP + 15".
	 */
	public String getXp() {
		if (xp > 0)
			return "XP + " + xp;
		return "XP + 0";
	}

    /**
     * True only at exactly 100; 99 gives false.
     */
    public boolean getProgress() {
        return tab_progress_rate == 100;
    }
}
