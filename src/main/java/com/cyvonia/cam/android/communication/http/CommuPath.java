package com.cyvonia.cam.android.communication.http;

import com.cyvonia.cam.android.phone.util.CAMLog;

/**
 * Builds request URLs for the chat endpoints from a shared static base.
 */
public class CommuPath {
	public static String url = "http://www.hr-portal.example";

	public static enum Path {
		ChatNotify("/mobile/chat/notify"), ChatMessage("/mobile/chat/chat"), ChatOperation(
				"/mobile/chat/operation"), ChatQuery("/mobile/chat/query");

		String value = null;

		Path(String value) {
			this.value = value;
		}
	}

	public String req(Path path) {
		CAMLog.v("homeurl", url + path.value);
		// A timestamp is appended so each request URL differs; it is added as a query parameter
		// after "?", since the path has no query of its own.
		return url + path.value + "?timestamp=" + System.currentTimeMillis();
	}
}
