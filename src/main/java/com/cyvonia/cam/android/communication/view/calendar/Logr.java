/*
 * Both d overloads have empty bodies, so logging calls produce no output.
 */
package com.cyvonia.cam.android.communication.view.calendar;

/**
 * do-nothing logging wrapper
 */
final class Logr {

	public static void d(String format, Object... args) {

	};

	public static void d(String message) {
	};
}
