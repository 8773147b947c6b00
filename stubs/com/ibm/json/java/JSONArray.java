/*
 * Stand-in for the JSON library that the deployer calls are written against, which can't be had
 * here: only the members this project calls. Parsing and writing are handed on to json-simple.
 */
package com.ibm.json.java;

import java.util.ArrayList;

import org.json.simple.JSONValue;

/**
 * A JSON array of the same values a JSONObject holds.
 */
public class JSONArray extends ArrayList<Object> implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	/**
	 * The array written as JSON text.
	 */
	@Override
	public String toString() {
		return JSONValue.toJSONString(this);
	}
}
