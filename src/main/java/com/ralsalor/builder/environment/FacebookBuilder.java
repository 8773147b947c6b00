/*
 * Web application builder for the FACEBOOK environment, inheriting all build behaviour from
 * WebApplicationBuilder unchanged.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.common.type.Environment;

class FacebookBuilder extends WebApplicationBuilder {

	public FacebookBuilder(BuildConfiguration config) {
		super(Environment.FACEBOOK, config);
	}
}
