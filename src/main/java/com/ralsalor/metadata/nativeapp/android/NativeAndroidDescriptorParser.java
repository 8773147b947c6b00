package com.ralsalor.metadata.nativeapp.android;

import com.ralsalor.metadata.JAXBDescriptorParser;
import com.ralsalor.nativeapp.android.schema.AndroidDescriptor;

/**
 * Reads the descriptor of a native Android application into an AndroidDescriptor.
 */
public class NativeAndroidDescriptorParser extends JAXBDescriptorParser {

	public NativeAndroidDescriptorParser() {
		// The schema path is relative to the class-path root of AndroidDescriptor's loader.
		super(AndroidDescriptor.class, "xsd/native-android-descriptor.xsd");
	}
}
