/*
 * iOS builder for the IPHONE environment: the IOSBuilder flow is reused, and getIOSEnvironment
 * supplies the iPhone descriptor from the build configuration rather than the iPad one.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;

class IPhoneBuilder extends IOSBuilder {

	public IPhoneBuilder(BuildConfiguration config) throws RalsalorBuildException {
		super(Environment.IPHONE, config);
	}

	@Override
	protected IOSEnvironmentDescriptor getIOSEnvironment() {
		return getConfig().getIphone();
	}
}
