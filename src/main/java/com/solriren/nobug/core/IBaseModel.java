/*
 * Contract for models that fill themselves from a JSON object and return the parsed model.
 */
package com.solriren.nobug.core;

import org.json.JSONObject;

public interface IBaseModel {

    public IBaseModel parse(JSONObject object);
}
