/*
 * Tracks a trial period whose length in seconds depends on guest status, and turns server-clock
 * stamps into a device-clock end time. setEndTime picks the duration and, when start_time exists,
 * fills end_time; getRemainingTime reads end_time once the trial is marked used and returns the
 * full duration otherwise. getRemainingTimeString formats that remainder, and getDuration gives
 * the duration in whole minutes.
 */
package com.solriren.b2b.model.profile;

import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.nobug.model.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Trial timer
 */
public class TrialItem extends BaseModel {
	private static final long serialVersionUID = 6423002291571513059L;
	
	public String used;
	public int duration;
	public int user_duration;
	public int gs_duration;
	public String start_time;
	public String end_time;
	public String server_time;
	
	public boolean isUsed() {
		return used.equals("Y");
	}
	
	/**
	 * Seconds to whole minutes, truncated: 90 gives 1.
	 */
	public int getDuration() {
		return duration / 60;
	}
	
	/**
	 * Reads the current session profile, so a profile must already be loaded before this is
	 * called.
	 */
	public void setEndTime() {
		if (SessionManager.getInstance().getProfile().isGuest()) {
			duration = gs_duration;
		} else {
			duration = user_duration;
		}
		
		if (start_time != null) {
			try {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date server = format.parse(server_time);
				Date start = format.parse(start_time);
				long endTime = start.getTime() + duration * 1000;
				// Shifts the end from the server clock to the device clock: start 10:00:00, 600 s,
				// server 10:05:00 and device 10:06:00 give end 10:11:00.
				long time = endTime - server.getTime() + cal.getTimeInMillis();
				Date end = new Date(time);
				end_time = format.format(end);
			} catch (Exception e) {
				e.printStackTrace();
			}
			getRemainingTime();
		}
	}
	
	/**
	 * An unused trial reports its full duration in ms; a used one reports end_time minus the
	 * device's current time.
	 */
	public long getRemainingTime() {
		long time = 0;
		if (!isUsed()) {
			time = duration * 1000;
		} else {
			try {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date end = format.parse(end_time);
				time = end.getTime() - cal.getTimeInMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	public String getRemainingTimeString() {
		// Milliseconds to whole seconds: 3725000 gives 3725, shown as "01:02:05", while 125000
		// gives "02:05" because the hour is dropped at zero.
		Long timer = (long) (getRemainingTime() * 0.001);
		long hour = (timer / 3600);
        long minute = ((timer %(3600)) / 60);
        long second = timer % 60;
        if(hour > 0)
            return String.format("%02d:%02d:%02d", hour, minute, second);
        else
            return String.format("%02d:%02d", minute, second);
	}
}
