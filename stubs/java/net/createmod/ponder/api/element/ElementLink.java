// Stand-in for Ponder's ElementLink: a handle, made at build time, that resolves to an element while the scene plays.
package net.createmod.ponder.api.element;

import java.util.UUID;

public interface ElementLink<T extends PonderElement> {
    UUID getId();

    T cast(PonderElement element);
}
