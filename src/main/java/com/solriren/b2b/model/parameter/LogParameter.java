/*
 * Request log record: user, URL, area, request time and duration as strings, plus app and OS
 * versions, device model, service provider and network type.
 */
package com.solriren.b2b.model.parameter;

import com.solriren.nobug.model.BaseModel;

public class LogParameter extends BaseModel {
	private static final long serialVersionUID = 4141156263716277810L;
	
	public String user_no;
	public String request_url;
	public String area_name;
	public String request_time;
	public String duration_time;
	
	public String app_ver;
	public String os_ver;
	public String model_name;
	public String service_provider;
	public String network_type;
}
