/*
 * Base for upgrade handlers that work on one destination file. init stores the file, a read-only
 * view of the parameters and the user configuration. doHandleSource then unlocks the file if it
 * exists and calls the subclass's handleSource, so init must run first or getDestinationFile
 * returns null.
 */
package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public abstract class AbstractApplicationUpgradeHandler implements ApplicationUpgradeHandler {
	private File destinationFile;
	private Map<String, String> parameters;
	protected UserBuildConfiguration userConfig;

	@Override
	public final void doHandleSource(Map<String, String> context) throws SourceHandlingException {
		// Make the destination file readable and writable by the owner if the file exists
		if (getDestinationFile().exists()) {
			getDestinationFile().setReadable(true);
			getDestinationFile().setWritable(true);
		}
		handleSource();
	}

	@Override
	public void init(File destinationFile, Map<String, String> parameters, UserBuildConfiguration userConfig) throws UpgradeException {
		this.destinationFile = destinationFile;
		// A null map leaves parameters null, so getParameters can return null.
		if (parameters != null) {
			this.parameters = Collections.unmodifiableMap(parameters);
		}
		this.userConfig = userConfig;
	}

	protected File getDestinationFile() {
		return destinationFile;
	}

	protected Map<String, String> getParameters() {
		return parameters;
	}
}
