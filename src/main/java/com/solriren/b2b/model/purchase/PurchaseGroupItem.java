/*
 * Wraps one list of purchase history entries as a single public field.
 */
package com.solriren.b2b.model.purchase;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class PurchaseGroupItem extends BaseModel {

    private static final long serialVersionUID = -5274345510179831944L;

    public ArrayList<PurchaseHistoryItem> history;
}
