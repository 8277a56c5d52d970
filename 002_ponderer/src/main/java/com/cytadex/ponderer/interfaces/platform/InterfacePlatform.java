/*
 * Hands out one InterfaceSandboxPlatform, loaded through PondererServices on the first get() call
 * by the holder's class initialisation and then reused by every later call.
 */
package com.cytadex.ponderer.interfaces.platform;

import com.cytadex.ponderer.platform.PondererServices;

/** Lazily-loaded {@link InterfaceSandboxPlatform} provider. */
public final class InterfacePlatform {

    private InterfacePlatform() {
    }

    public static InterfaceSandboxPlatform get() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final InterfaceSandboxPlatform INSTANCE =
                PondererServices.load(InterfaceSandboxPlatform.class);
    }
}
