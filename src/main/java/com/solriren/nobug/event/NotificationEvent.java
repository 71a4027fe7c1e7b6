/*
 * Carries a type code, an optional payload and a list position, used to notify other parts of the
 * app.
 */
package com.solriren.nobug.event;

public class NotificationEvent {

    /**
     * Event type codes. None of the fields are final.
     */
    public static int COURSE_SELECT         = 0;
    public static int PROFILE               = 1;
    public static int LESSON_PROGRESS       = 2;
    public static int FRIEND_MEMBER         = 3;
    public static int PROGRESS              = 4;
    public static int LESSON_STATUS         = 5;
    public static int PURCHASE_COMPLETE     = 6;
    public static int WITHDRAW_COMPLETE     = 7;
    public static int CASH_UPDATE           = 8;
    public static int REFUND                = 9;
    public static int PAYMENT               = 10;

    /**
     * Untyped payload, so the type code is the only hint to what it holds.
     */
    public Object data;
    public int type;
    public int position;

    /**
     * Leaves data null and position 0.
     */
    public NotificationEvent(int type) {
        this.type = type;
    }

    public NotificationEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public NotificationEvent(int type, int position, Object data) {
        this.position = position;
        this.type = type;
        this.data = data;
    }
}
