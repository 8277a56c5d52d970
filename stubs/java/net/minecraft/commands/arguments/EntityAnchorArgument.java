// Stand-in for the game's EntityAnchorArgument: which point of an entity (feet or eyes) an action is measured from.
package net.minecraft.commands.arguments;

import java.util.function.BiFunction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    public enum Anchor {
        FEET((pos, entity) -> pos),
        EYES((pos, entity) -> new Vec3(pos.x, pos.y + entity.getEyeHeight(), pos.z));

        private final BiFunction<Vec3, Entity, Vec3> transform;

        Anchor(BiFunction<Vec3, Entity, Vec3> transform) {
            this.transform = transform;
        }

        public Vec3 apply(Entity entity) {
            return transform.apply(entity.position(), entity);
        }
    }
}
