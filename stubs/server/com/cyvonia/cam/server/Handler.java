package com.cyvonia.cam.server;

/**
 * Answers one request path. Return a JSONObject or JSONArray (sent as JSON), a String (sent as
 * is), a byte[] (sent as a file), or null (404). Throwing gives a 500 with the message.
 */
public interface Handler {
    Object handle(Request req) throws Exception;
}
