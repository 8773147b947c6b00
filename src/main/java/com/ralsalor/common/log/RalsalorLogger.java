package com.ralsalor.common.log;

/**
 * The message bundles that the platform's loggers resolve their keys in.
 */
public class RalsalorLogger {

	public enum MessagesBundles {
		/**
		 * The name is a base name for ResourceBundle.getBundle, without locale or extension.
		 */
		BUILDER("com.ralsalor.builder.messages");

		private final String bundleName;

		private MessagesBundles(String bundleName) {
			this.bundleName = bundleName;
		}

		public String getBundleName() {
			return bundleName;
		}
	}
}
