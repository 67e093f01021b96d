/*
 * Holds one process-wide Logger, starting as LoggerDefault and replaceable through setLogger.
 */
package com.cyvonia.cam.android.customform.view.photoview.log;

public final class LogManager {
	private static Logger logger = new LoggerDefault();

	public static void setLogger(Logger myLogger) {
		logger = myLogger;
	}

	public static Logger getLogger() {
		return logger;
	}
}
