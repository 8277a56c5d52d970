/*
 * Holds one static sandbox adapter installed by the host; get() checks the interfaces feature and
 * throws until an adapter is installed.
 */
package com.cytadex.ponderer.runtime.interfaces.platform;

import com.cytadex.ponderer.runtime.api.RuntimeFeatures;

/** Host-installed seam for Minecraft menu construction. */
public final class InterfacePlatform {
    private static InterfaceSandboxPlatform platform;

    private InterfacePlatform() {}

    public static InterfaceSandboxPlatform get() {
        RuntimeFeatures.requireInterfaces("InterfacePlatform.java");
        if (platform == null) throw new IllegalStateException("Interface platform has not been installed by the host");
        return platform;
    }

    public static AutoCloseable install(InterfaceSandboxPlatform adapter) {
        platform = adapter;
        // Closing clears the slot only while this adapter is still installed, so a stale handle
        // cannot remove a newer adapter.
        return () -> {
            if (platform == adapter) platform = null;
        };
    }
}
