/*
 * iOS builder for the IPAD environment; it reuses the IOSBuilder flow and differs only in reading
 * the iPad descriptor from the build configuration.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;

class IPadBuilder extends IOSBuilder {

	public IPadBuilder(BuildConfiguration config) throws RalsalorBuildException {
		super(Environment.IPAD, config);
	}

	@Override
	protected IOSEnvironmentDescriptor getIOSEnvironment() {
		return getConfig().getIpad();
	}

}
