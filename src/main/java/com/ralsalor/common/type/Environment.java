package com.ralsalor.common.type;

/**
 * The environments an application is built for. The id of a descriptor environment is its
 * element name in the application descriptor; native ids end in "native".
 */
public enum Environment {
	/**
	 * Ids keep their mixed case, such as "desktopBrowser", and need not match the constant names.
	 */
	AIR("air", EnvironmentCategory.DESKTOP, false),
	ANDROID("android", EnvironmentCategory.MOBILE, false),
	BLACKBERRY("blackberry", EnvironmentCategory.MOBILE, true),
	BLACKBERRY10("blackberry10", EnvironmentCategory.MOBILE, false),
	EMBEDDED("desktopBrowser", EnvironmentCategory.WEB, false),
	FACEBOOK("facebook", EnvironmentCategory.WEB, false),
	IGOOGLE("igoogle", EnvironmentCategory.WEB, true),
	IPAD("ipad", EnvironmentCategory.MOBILE, false),
	IPHONE("iphone", EnvironmentCategory.MOBILE, false),
	MOBILEWEBAPP("mobileWebApp", EnvironmentCategory.WEB, false),
	/**
	 * The third argument marks deprecated environments: blackberry, igoogle, dashboard and vista.
	 */
	DASHBOARD("dashboard", EnvironmentCategory.DESKTOP, true),
	VISTA("vista", EnvironmentCategory.DESKTOP, true),
	WINDOWSPHONE("windowsPhone", EnvironmentCategory.MOBILE, false),
	WINDOWSPHONE8("windowsPhone8", EnvironmentCategory.MOBILE, false),
	WINDOWS8("windows8", EnvironmentCategory.DESKTOP, false),
	COMMON("common", EnvironmentCategory.WEB, false),
	ANDROIDNATIVE("androidnative", EnvironmentCategory.NATIVE, false),
	IOSNATIVE("iosnative", EnvironmentCategory.NATIVE, false),
	JAVAMENATIVE("javamenative", EnvironmentCategory.NATIVE, false);

	/**
	 * MOBILE environments have a native source project; NATIVE ones are native applications.
	 */
	public enum EnvironmentCategory {
		WEB, DESKTOP, MOBILE, NATIVE
	}

	private final String id;
	private final EnvironmentCategory environmentCategory;
	private final boolean deprecated;

	/**
	 * Declaration order is the order of values() and ordinal(), so add new constants at the end if
	 * anything stores ordinals.
	 */
	private Environment(String id, EnvironmentCategory environmentCategory, boolean deprecated) {
		this.id = id;
		this.environmentCategory = environmentCategory;
		this.deprecated = deprecated;
	}

	public String getId() {
		return id;
	}

	public EnvironmentCategory getEnvironmentCategory() {
		return environmentCategory;
	}

	/**
	 * True for the environments that the next release will no longer support.
	 */
	public boolean isDeprecated() {
		return deprecated;
	}
}
