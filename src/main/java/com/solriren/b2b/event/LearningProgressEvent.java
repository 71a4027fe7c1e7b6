/*
 * Holds a type from the constants below plus an optional payload; the one-argument constructor
 * leaves payload null, so handlers reading it must allow for null.
 */
package com.solriren.b2b.event;

/**
 * Lesson access events between the course screen and the home screen. Paired names share one
 * value, so a request reaches its handler and an answer opens the lesson:
 * TRIAL_START = REQUEST_TRIAL and BEAT_USE = REQUEST_USE_BEAT (course asks, home handles);
 * TRIAL_STARTED = LESSON_OPEN_TRIAL and BEAT_USED = LESSON_OPEN (home answers, course opens);
 * BEAT_CHANGED = STATUS_UPDATE (course refreshes its menu and lessons).
 */
public class LearningProgressEvent {

    public static final int TRIAL_START         = 1;
    /**
     * An alias, not a new value: a switch cannot list both REQUEST_TRIAL and TRIAL_START as cases,
     * since duplicate case labels do not compile.
     */
    public static final int REQUEST_TRIAL       = TRIAL_START;
    public static final int BEAT_USE            = 2;
    public static final int REQUEST_USE_BEAT    = BEAT_USE;
    public static final int TRIAL_STARTED       = 3;
    public static final int LESSON_OPEN_TRIAL   = TRIAL_STARTED;
    public static final int BEAT_USED           = 4;
    public static final int LESSON_OPEN         = BEAT_USED;
    public static final int BEAT_CHANGED        = 5;
    public static final int STATUS_UPDATE       = BEAT_CHANGED;
    /**
     * From here on every type has its own value; a new type needs a number above 10 or it would
     * collide with an existing one.
     */
    public static final int LESSON_RELOAD       = 6;
    public static final int LESSON_UPDATE       = 7;
    public static final int PROFILE_UPDATED     = 8;
    public static final int BEAT_LOADED         = 9;
    public static final int TRIAL_TIME_CHANGED  = 10;

    public int type;
    public String payload;

    public LearningProgressEvent(int type) {
        this.type = type;
    }

    public LearningProgressEvent(int type, String payload) {
        this.type = type;
        this.payload = payload;
    }
}
