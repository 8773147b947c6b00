package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;

import java.util.Map;

/**
 * Changes a source file once it has been set up: a caller asks shouldHandleSource, then calls
 * doHandleSource, which handles the source.
 */
public interface SourceHandler {
	/**
	 * The upgrade example skips doHandleSource when this returns false.
	 */
	public boolean shouldHandleSource() throws SourceHandlingException;

	public void handleSource() throws SourceHandlingException;

	public void doHandleSource(Map<String, String> context) throws SourceHandlingException;
}
