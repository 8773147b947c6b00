package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.util.Map;

/**
 * Source handler set up with a client source file, where it goes and the build it is part of.
 */
public interface ClientSourceHandler extends SourceHandler {
	/**
	 * Sets the handler up; it is called before any SourceHandler method, with the parameters,
	 * tokens and environment of this build.
	 */
	public void init(File sourceFile, File destinationFolder, String relativeFilePath, Map<String, String> parameters, Map<String, String> tokens, UserBuildConfiguration buildConfiguration, Environment environment)
			throws SourceHandlingException;
}
