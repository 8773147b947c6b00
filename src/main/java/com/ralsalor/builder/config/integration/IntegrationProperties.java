/*
 * A plain mutable bean for the integrator's build values. Every field starts null, and each setter
 * stores the reference it is given, so changing a passed object later changes what the next build
 * reads. The test shows this with a push sender's key.
 */
package com.ralsalor.builder.config.integration;

import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;

/**
 * The values an integrator sets for a build. Those left null, or empty, keep the values of the
 * shell and application descriptors.
 */
public class IntegrationProperties {

	private String displayName;
	/**
	 * In the test, an empty description set here leaves the built configuration's description
	 * null.
	 */
	private String description;
	private String thumbnailImage;
	/**
	 * In the test, a URL with scheme, host, port and path set here becomes the built
	 * configuration's server host.
	 */
	private String ralsalorRootURL;
	private AppDescriptor.Author author;
	/**
	 * In the test, join set to false here wins over the shell's true, so a set value overrides
	 * even when it is false.
	 */
	private AppDescriptor.MobileDeviceSSO mobileDeviceSSO;
	private AppDescriptor.Iphone iphone;
	/**
	 * Unlike the other device fields, this one is an IOSEnvironmentDescriptor and not a nested
	 * AppDescriptor type.
	 */
	private IOSEnvironmentDescriptor ipad;
	private AppDescriptor.Android android;
	private AppDescriptor.Common common;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailImage() {
		return thumbnailImage;
	}

	public void setThumbnailImage(String thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	public String getRalsalorRootURL() {
		return ralsalorRootURL;
	}

	public void setRalsalorRootURL(String ralsalorRootURL) {
		this.ralsalorRootURL = ralsalorRootURL;
	}

	public AppDescriptor.Author getAuthor() {
		return author;
	}

	public void setAuthor(AppDescriptor.Author author) {
		this.author = author;
	}

	public AppDescriptor.MobileDeviceSSO getMobileDeviceSSO() {
		return mobileDeviceSSO;
	}

	public void setMobileDeviceSSO(AppDescriptor.MobileDeviceSSO mobileDeviceSSO) {
		this.mobileDeviceSSO = mobileDeviceSSO;
	}

	public AppDescriptor.Iphone getIphone() {
		return iphone;
	}

	public void setIphone(AppDescriptor.Iphone iphone) {
		this.iphone = iphone;
	}

	public IOSEnvironmentDescriptor getIpad() {
		return ipad;
	}

	public void setIpad(IOSEnvironmentDescriptor ipad) {
		this.ipad = ipad;
	}

	public AppDescriptor.Android getAndroid() {
		return android;
	}

	public void setAndroid(AppDescriptor.Android android) {
		this.android = android;
	}

	public AppDescriptor.Common getCommon() {
		return common;
	}

	public void setCommon(AppDescriptor.Common common) {
		this.common = common;
	}
}
