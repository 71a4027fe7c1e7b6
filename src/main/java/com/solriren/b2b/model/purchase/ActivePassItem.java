/*
 * Carries one pass record as public fields and turns its int and string flags into three boolean
 * answers.
 */
package com.solriren.b2b.model.purchase;

import com.solriren.nobug.model.BaseModel;

public class ActivePassItem extends BaseModel {

    private static final long serialVersionUID = -8031657791634959779L;

    public String svc_code;
    public String name;
    public int period;
    public int remain_period;
    public int status;
    public String start_time;
    public String end_time;
    public String last_order_id;

    public String purchase_type;
    public int refundable;

    /**
     * True only when status is exactly 1; every other value, 0 included, gives false.
     */
    public boolean getIsActivate() {
        if (status == 1) {
            return true;
        }
        return false;
    }

    public boolean getIsSubscription() {
        // A null purchase_type gives false; the match with subscription is exact and
        // case-sensitive.
        if ((purchase_type != null) && purchase_type.equals("subscription")) {
            return true;
        }
        return false;
    }

    public boolean getIsRefundable() {
        // Only a refundable value of exactly 1 counts as true.
        if (refundable == 1) {
            return true;
        }
        return false;
    }
}
