/*
 * Sends every message to one log4j logger named "EIR", so its level and appenders are configured
 * in one place.
 */
package com.vallator.eir.core.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The one logger of the EIR services.
 */
public class EIRLogger {

	private static final Logger LOGGER = LogManager.getLogger("EIR");

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void debug(String message) {
		LOGGER.debug(message);
	}

	/**
	 * Despite its name, this writes at error level, not debug.
	 */
	public static void debugError(String message) {
		LOGGER.error(message);
	}

	public static void error(String message, Throwable throwable) {
		LOGGER.error(message, throwable);
	}
}
