/*
 * Stand-in for the JSON library that the deployer calls are written against, which can't be had
 * here: only the members this project calls. Parsing and writing are handed on to json-simple.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.simple.JSONValue;

/**
 * A JSON object: a map from names to strings, numbers, booleans, null, JSONObject and JSONArray.
 */
public class JSONObject extends HashMap<String, Object> implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	public static JSONObject parse(InputStream json) throws IOException {
		return cast(JSON.parse(new InputStreamReader(json, StandardCharsets.UTF_8)));
	}

	public static JSONObject parse(String json) throws IOException {
		return cast(JSON.parse(json));
	}

	private static JSONObject cast(JSONArtifact artifact) throws IOException {
		if (artifact instanceof JSONObject) {
			return (JSONObject) artifact;
		}
		throw new IOException("Not a JSON object");
	}

	/**
	 * The object written as JSON text.
	 */
	@Override
	public String toString() {
		return JSONValue.toJSONString(this);
	}
}
