/*
 * Exposes the AE2 bridge as an InterfaceMenuAdapter, passing every argument straight to
 * Ae2InterfaceCompat.open and rewrapping its menu and title into the adapter's own Opened type; a
 * null result passes through as null, and reflective exceptions propagate unchanged.
 */
package com.cytadex.ponderer.compat.ae2;

import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.runtime.spi.InterfaceMenuAdapter;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

import java.util.function.Consumer;
import java.util.function.IntSupplier;

public final class RuntimeAe2Menus implements InterfaceMenuAdapter {
    @Override
    public Opened open(SandboxSession session, InterfaceDescriptor descriptor, IntSupplier nextWindowId,
                       Consumer<String> report) throws ReflectiveOperationException {
        Ae2InterfaceCompat.Opened delegated = Ae2InterfaceCompat.open(
            session, descriptor, nextWindowId, report);
        return delegated == null ? null : new Opened(delegated.menu(), delegated.title());
    }
}
