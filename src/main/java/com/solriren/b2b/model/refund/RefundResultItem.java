/*
 * Holds a single int result field and has no logic of its own.
 */
package com.solriren.b2b.model.refund;

import com.solriren.nobug.model.BaseModel;

public class RefundResultItem extends BaseModel {

    private static final long serialVersionUID = 3398067156887622502L;

    public int result;
}
