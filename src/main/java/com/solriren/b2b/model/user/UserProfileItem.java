/*
 * Adds only a serialVersionUID; every other member comes from BaseModel.
 */
package com.solriren.b2b.model.user;

import com.solriren.nobug.model.BaseModel;

public class UserProfileItem extends BaseModel {

	private static final long serialVersionUID = -231063394403535083L;
}
