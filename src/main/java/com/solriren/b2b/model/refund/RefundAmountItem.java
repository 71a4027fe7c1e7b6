/*
 * Holds a refund figure as public fields: a float price, an int percentage and a currency string.
 */
package com.solriren.b2b.model.refund;

import com.solriren.nobug.model.BaseModel;

public class RefundAmountItem extends BaseModel {

    private static final long serialVersionUID = 4588384386894190710L;

    public float price;
    public int percentage;
    public String currency;
}
