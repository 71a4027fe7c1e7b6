/*
 * Holds a single public string field, item_app_product_id_android, and no logic.
 */
package com.solriren.b2b.model.purchase;

import com.solriren.nobug.model.BaseModel;

public class RecentPurchaseItem extends BaseModel {

    private static final long serialVersionUID = 5575522497605669866L;

    public String item_app_product_id_android;
}
