// Stand-in for Ponder's EntityElementImpl: a scene element holding one entity that was added to the scene level.
package net.createmod.ponder.foundation.element;

import java.util.function.Consumer;

import net.createmod.ponder.api.element.EntityElement;
import net.minecraft.world.entity.Entity;

public class EntityElementImpl extends AnimatedSceneElementBase implements EntityElement {
    private final Entity entity;

    public EntityElementImpl(Entity entity) {
        this.entity = entity;
    }

    @Override
    public void ifPresent(Consumer<Entity> action) {
        if (entity != null)
            action.accept(entity);
    }
}
