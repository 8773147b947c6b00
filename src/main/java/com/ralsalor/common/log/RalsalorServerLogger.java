package com.ralsalor.common.log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging under the class's name. Message keys are looked up in the
 * bundle and formatted with their arguments; a key the bundle lacks is logged as it is.
 */
public class RalsalorServerLogger extends RalsalorLogger {

	private final Logger logger;
	private final ResourceBundle bundle;

	public RalsalorServerLogger(Class<?> clazz, MessagesBundles messagesBundle) {
		logger = Logger.getLogger(clazz.getName());
		// The bundle is loaded here, so a missing bundle fails at construction with
		// MissingResourceException rather than when logging.
		bundle = ResourceBundle.getBundle(messagesBundle.getBundleName());
	}

	public void error(Throwable t, String method, String key, Object[] args) {
		logger.logp(Level.SEVERE, logger.getName(), method, getMessage(key, args), t);
	}

	public void error(String method, String key, Object[] args) {
		logger.logp(Level.SEVERE, logger.getName(), method, getMessage(key, args));
	}

	public void info(String method, String key, Object[] args) {
		logger.logp(Level.INFO, logger.getName(), method, getMessage(key, args));
	}

	/**
	 * The message is logged as given, not looked up.
	 */
	public void debug(String method, String message) {
		logger.logp(Level.FINE, logger.getName(), method, message);
	}

	private String getMessage(String key, Object[] args) {
		try {
			// The message is formatted even when the level is not logged.
			return MessageFormat.format(bundle.getString(key), args);
		} catch (MissingResourceException e) {
			// The key stands in for the missing text, and its arguments are then dropped.
			return key;
		}
	}
}
