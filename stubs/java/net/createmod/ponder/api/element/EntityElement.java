// Stand-in for Ponder's EntityElement: a scene element wrapping one entity of the scene level.
package net.createmod.ponder.api.element;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

public interface EntityElement extends AnimatedSceneElement {
    void ifPresent(Consumer<Entity> action);
}
