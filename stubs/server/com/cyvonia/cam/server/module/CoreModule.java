package com.cyvonia.cam.server.module;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the start: tenant and home-server query, user check and device binding, sign-in,
 * the staff's own data, workbench functions and red dots, server time.
 */
public class CoreModule implements Module {
    @Override
    public void register(StubServer server) {
    }
}
