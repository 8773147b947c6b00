package com.ralsalor.metadata.shell;

import com.ralsalor.metadata.JAXBDescriptorParser;
import com.ralsalor.shell.schema.ShellDescriptor;

/**
 * Reads the descriptor of a shell into a ShellDescriptor.
 */
public class ShellDescriptorParser extends JAXBDescriptorParser {

	public ShellDescriptorParser() {
		// The schema path is relative to ShellDescriptor's class-path root.
		super(ShellDescriptor.class, "xsd/shell-descriptor.xsd");
	}
}
