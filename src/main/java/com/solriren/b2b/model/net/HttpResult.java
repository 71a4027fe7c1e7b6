/*
 * Pairs an HTTP status code with the response text.
 */
package com.solriren.b2b.model.net;

import com.solriren.nobug.model.BaseModel;

public class HttpResult extends BaseModel {

	private static final long serialVersionUID = -938449735794106859L;
	public int status;
	public String response;

}
