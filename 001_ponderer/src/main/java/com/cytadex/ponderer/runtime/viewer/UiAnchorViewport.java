package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;

import net.minecraft.client.Minecraft;

/**
 * The rectangle UI anchor coordinates are measured against: the GUI area of the interface in
 * scope, or the whole scaled window when no interface is open.
 */
public final class UiAnchorViewport {
    /** Screen-space rectangle, in scaled GUI pixels. */
    public record Rect(double left, double top, double width, double height) {}

    private UiAnchorViewport() {}

    public static Rect resolve(Minecraft minecraft) {
        double[] rect = InterfaceHost.activeAnchorRect();
        if (rect != null) return new Rect(rect[0], rect[1], rect[2], rect[3]);
        return new Rect(0, 0, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
