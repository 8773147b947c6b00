/*
 * Web application builder for the COMMON environment whose validate step checks nothing, so it
 * never raises BuildValidationException.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.common.type.Environment;

class CommonBuilder extends WebApplicationBuilder {

	public CommonBuilder(BuildConfiguration config) {
		super(Environment.COMMON, config);
	}

	@Override
	protected void validate() throws BuildValidationException {
	}
}
