/*
 * Holds a single int cash field and has no logic of its own.
 */
package com.solriren.b2b.model.wallet;

import com.solriren.nobug.model.BaseModel;

public class WalletItem extends BaseModel {

    private static final long serialVersionUID = 8157392127133719794L;

    public int cash;
}
