// Stand-in for Ponder's ElementLinkImpl: an element link identified by a random id and the element class.
package net.createmod.ponder.foundation.element;

import java.util.UUID;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;

public class ElementLinkImpl<T extends PonderElement> implements ElementLink<T> {
    private final Class<T> elementClass;
    private final UUID id;

    public ElementLinkImpl(Class<T> elementClass) {
        this(elementClass, UUID.randomUUID());
    }

    public ElementLinkImpl(Class<T> elementClass, UUID id) {
        this.elementClass = elementClass;
        this.id = id;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public T cast(PonderElement element) {
        // An element of the wrong type gives null in this stub, whereas Ponder's cast throws
        // ClassCastException.
        return elementClass.isInstance(element) ? elementClass.cast(element) : null;
    }
}
