package com.cytadex.ponderer.runtime.spi;

import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

import java.util.function.Consumer;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.class_1703;
import net.minecraft.class_2561;

/**
 * Builds a container menu for an Interface container at preview/sandbox time.
 *
 * <p>{@code allocId} supplies a window id, {@code guard} receives diagnostic messages.
 * Return {@code null} when this adapter does not handle the target.
 */
@FunctionalInterface
public interface InterfaceMenuAdapter {
    /**
     * Null means this adapter does not handle the target. Reflection failures propagate to the
     * caller instead of going through guard.
     */
    @Nullable
    Opened open(SandboxSession session, InterfaceDescriptor desc,
            IntSupplier allocId, Consumer<String> guard) throws ReflectiveOperationException;

    /**
     * The menu paired with the title to show for it.
     */
    record Opened(class_1703 menu, class_2561 title) {}
}
