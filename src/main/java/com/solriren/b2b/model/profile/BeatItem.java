/*
 * Holds a count and a next-charge time, both stamped with the server's clock.
 */
package com.solriren.b2b.model.profile;

import com.solriren.nobug.model.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BeatItem extends BaseModel {
	private static final long serialVersionUID = 6420002291541513031L;
	
	public int cnt;
	public String charge_time;
	public String server_time;
	
	/**
	 * Both stamps share the server's clock, so the device clock has no effect; charge 12:30:00 and
	 * server 12:00:00 give 1800000 ms, and any parse failure yields 0.
	 */
	public long getRemainingTimeForCharge() {
		long time = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date charge = format.parse(charge_time);
			Date server = format.parse(server_time);
			time =  (charge.getTime() - server.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public boolean hasBeat() {
		return cnt > 0;
	}
}
