package com.ralsalor.common.status;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * The outcome of an operation: a success until an error is added.
 */
public class Status {

	private final JSONArray errors = new JSONArray();

	public void addError(String error) {
		errors.add(error);
	}

	public boolean isSuccess() {
		// With no errors it is a success; once an error is added it stays a failure.
		return errors.isEmpty();
	}

	/**
	 * For example {"success":false,"errors":["..."]}.
	 */
	public String toJSON() {
		JSONObject json = new JSONObject();
		json.put("success", isSuccess());
		json.put("errors", errors);
		return json.toString();
	}
}
