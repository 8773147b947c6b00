package com.ralsalor.metadata.nativeapp.ios;

import com.ralsalor.metadata.JAXBDescriptorParser;
import com.ralsalor.nativeapp.ios.schema.IOSDescriptor;

/**
 * Reads the descriptor of a native iOS application into an IOSDescriptor.
 */
public class NativeIOSDescriptorParser extends JAXBDescriptorParser {

	public NativeIOSDescriptorParser() {
		// The schema path is relative to the class-path root of IOSDescriptor's loader.
		super(IOSDescriptor.class, "xsd/native-ios-descriptor.xsd");
	}
}
