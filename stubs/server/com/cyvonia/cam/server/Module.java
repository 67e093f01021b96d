package com.cyvonia.cam.server;

/**
 * One module of the app on the stand-in server. Each implementation is a class
 * {@code com.cyvonia.cam.server.module.XxxModule} with a public no-argument constructor; the
 * server finds it by scanning that package and calls {@link #register} once at start.
 */
public interface Module {
    void register(StubServer server);
}
