/*
 * Stand-in for the JSON library that the deployer calls are written against, which can't be had
 * here: only the members this project calls. Parsing and writing are handed on to json-simple.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSON {

	/**
	 * Makes json-simple build this library's objects and arrays, so parsed values nest as
	 * JSONObject and JSONArray; numbers come back as Long or Double.
	 */
	private static final ContainerFactory CONTAINERS = new ContainerFactory() {
		@Override
		public Map createObjectContainer() {
			return new JSONObject();
		}

		@Override
		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	/**
	 * Parses a JSON object or array; any other text throws IOException.
	 */
	public static JSONArtifact parse(String json) throws IOException {
		return parse(new StringReader(json));
	}

	static JSONArtifact parse(Reader json) throws IOException {
		Object parsed;
		try {
			parsed = new JSONParser().parse(json, CONTAINERS);
		} catch (ParseException e) {
			throw new IOException("Not JSON: " + e, e);
		}
		if (parsed instanceof JSONArtifact) {
			return (JSONArtifact) parsed;
		}
		throw new IOException("Neither a JSON object nor a JSON array: " + parsed);
	}
}
