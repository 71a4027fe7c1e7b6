/*
 * Carries a version check reply: result code, version string, and integer force and maintenance
 * values.
 */
package com.solriren.b2b.model;

import com.solriren.nobug.model.BaseModel;

public class VersionItem extends BaseModel {

	private static final long serialVersionUID = -1375672664505418694L;
	public int code;
	public int force;
	public int maintenance;
	public String version;

}
