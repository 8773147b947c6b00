/*
 * No-op handler that meets both the upgrade and client handler contracts: it reports that no
 * handling is needed, and every init and handle method does nothing.
 */
package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.util.Map;

public class DummySourceHandler implements ApplicationUpgradeHandler, ClientSourceHandler {

	@Override
	public boolean shouldHandleSource() {
		return false;
	}

	@Override
	public void handleSource() throws SourceHandlingException {
	}

	@Override
	public void doHandleSource(Map<String, String> context) throws SourceHandlingException {
	}

	/**
	 * Takes the client handler's init arguments and ignores them, so no state is kept between
	 * calls.
	 */
	@Override
	public void init(File sourceFile, File destinationFolder, String relativeFilePath, Map<String, String> parameters, Map<String, String> tokens, UserBuildConfiguration buildConfiguration, Environment environment)
			throws SourceHandlingException {
	}

	@Override
	public void init(File file, Map<String, String> parameters, UserBuildConfiguration userConfig) throws UpgradeException {
	}
}
