package com.ralsalor.common.util;

import com.ralsalor.common.type.Environment;

import java.io.File;

public class GeneralUtil {

	private static final String DEPLOYABLE_EXTENSION = ".wlapp";

	/**
	 * The deployable of a build of several environments, for example "myApp-all.wlapp".
	 */
	public static File getDeployableFile(File folder, String applicationName) {
		return new File(folder, applicationName + "-all" + DEPLOYABLE_EXTENSION);
	}

	/**
	 * The deployable of one environment's build, for example "myApp-android-1.0.wlapp".
	 */
	public static File getDeployableFile(File folder, String applicationName, Environment environment, String version) {
		// The version is used as given; a null version gives "myApp-android-null.wlapp".
		return new File(folder, applicationName + "-" + environment.getId() + "-" + version + DEPLOYABLE_EXTENSION);
	}
}
