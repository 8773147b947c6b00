/*
 * Pairs the configuration a build used with the set of environments it built. Both references are
 * stored as given and returned as they are, so later changes to the set show through the getter.
 */
package com.ralsalor.builder;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.type.Environment;

import java.util.Set;

/**
 * What a build was configured with and which environments it built.
 */
public class BuildResults {

	private final UserBuildConfiguration buildConfiguration;
	private final Set<Environment> environmentsBuilt;

	public BuildResults(UserBuildConfiguration buildConfiguration, Set<Environment> environmentsBuilt) {
		this.buildConfiguration = buildConfiguration;
		this.environmentsBuilt = environmentsBuilt;
	}

	public UserBuildConfiguration getBuildConfiguration() {
		return buildConfiguration;
	}

	public Set<Environment> getEnvironmentsBuilt() {
		return environmentsBuilt;
	}
}
