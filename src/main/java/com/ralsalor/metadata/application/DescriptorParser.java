package com.ralsalor.metadata.application;

import com.ralsalor.metadata.JAXBDescriptorParser;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

/**
 * Reads the descriptor of an application into an AppDescriptor.
 */
public class DescriptorParser extends JAXBDescriptorParser {

	public DescriptorParser() {
		// The schema path is relative to the class-path root of AppDescriptor's loader.
		super(AppDescriptor.class, "xsd/application-descriptor.xsd");
	}
}
