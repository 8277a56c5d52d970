// Stand-in for the game's ClipContext (the game is not served): the segment of a block ray cast and what it stops at.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Every block here is a full cube, so all shapes stop the ray alike. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    /** Fluids never stop the ray here. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
