/*
 * Stand-in for the JSON library that the deployer calls are written against, which can't be had
 * here: only the members this project calls. Parsing and writing are handed on to json-simple.
 */
package com.ibm.json.java;

/**
 * What JSON.parse gives: a JSONObject or a JSONArray.
 */
public interface JSONArtifact {
}
