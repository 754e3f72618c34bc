// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): a request's JSON body, null on failure.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}

	/**
	 * Null on any failure; Facebook's GraphResponse also offers getError, absent here.
	 */
	public JSONObject getJSONObject() {
		return json;
	}
}
