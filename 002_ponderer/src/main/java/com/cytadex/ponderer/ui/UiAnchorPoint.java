/*
 * Holds a UI anchor as a Vec3 with zero z and maps its stored coordinates to screen pixels, offset
 * from the current viewport's left and top edges.
 */
package com.cytadex.ponderer.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public final class UiAnchorPoint extends Vec3 {
    public UiAnchorPoint(double u, double v) {
        super(u, v, 0);
    }

    public Vec2 toScreen() {
        UiAnchorViewport.Rect viewport = UiAnchorViewport.resolve(Minecraft.m_91087_());
        // Width and height are clamped to at least 1 before decoding, so an empty viewport still
        // yields a positive pixel span.
        return new Vec2((float) (viewport.left() + UiAnchorCoords.decodeToPixelX(f_82479_, (int) Math.max(1.0, viewport.width()))),
            (float) (viewport.top() + UiAnchorCoords.decodeToPixelYTopLeft(f_82480_, (int) Math.max(1.0, viewport.height()))));
    }
}
