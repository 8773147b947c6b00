/*
 * Source handler for upgrades, adding an init step that receives the destination file, parameters
 * and user build configuration before handling.
 */
package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;

import java.io.File;
import java.util.Map;

public interface ApplicationUpgradeHandler extends SourceHandler {
	public void init(File destinationFile, Map<String, String> parameters, UserBuildConfiguration userConfig) throws UpgradeException;
}
