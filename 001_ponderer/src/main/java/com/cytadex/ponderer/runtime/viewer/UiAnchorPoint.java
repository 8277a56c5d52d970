package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Vec3 wrapper where x/y store encoded UI coordinates (u[,v]) instead of world-space.
 */
public final class UiAnchorPoint extends Vec3 {
    /**
     * Null means the viewport is resolved against whichever host target is current at call time.
     */
    private final InterfaceHost.Target target;

    public UiAnchorPoint(double u, double v) {
        this(u, v, null);
    }

    /** @param target the host panel target for contextual viewport resolution, or {@code null} to use the current viewport */
    public UiAnchorPoint(double u, double v, InterfaceHost.Target target) {
        super(u, v, 0.0);
        this.target = target;
    }

    public Vec2 toScreen() {
        UiAnchorViewport.Rect viewport = resolveViewport(Minecraft.getInstance());
        // Coordinates are decoded against size 1 and then scaled by the viewport size. That size
        // is clamped to at least 1 px, so an empty viewport still yields a position.
        return new Vec2((float) (viewport.left() + UiAnchorCoords.decodeToPixelX(x, 1) * Math.max(1.0, viewport.width())),
                (float) (viewport.top() + UiAnchorCoords.decodeToPixelYTopLeft(y, 1) * Math.max(1.0, viewport.height())));
    }

    private UiAnchorViewport.Rect resolveViewport(Minecraft minecraft) {
        // withTarget makes resolve run against the given target's viewport instead of the current
        // one.
        return target != null
                ? InterfaceHost.withTarget(target, () -> UiAnchorViewport.resolve(minecraft))
                : UiAnchorViewport.resolve(minecraft);
    }
}
