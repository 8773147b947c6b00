package com.ralsalor.metadata.nativeapp.j2me;

import com.ralsalor.metadata.JAXBDescriptorParser;
import com.ralsalor.nativeapp.javame.schema.JavaMEDescriptor;

/**
 * Reads the descriptor of a native Java ME application into a JavaMEDescriptor.
 */
public class NativeJ2MEDescriptorParser extends JAXBDescriptorParser {

	public NativeJ2MEDescriptorParser() {
		// The schema path is relative to the class-path root of JavaMEDescriptor's loader.
		super(JavaMEDescriptor.class, "xsd/native-javame-descriptor.xsd");
	}
}
