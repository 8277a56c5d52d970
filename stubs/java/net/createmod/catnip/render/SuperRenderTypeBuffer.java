// Stand-in for catnip's SuperRenderTypeBuffer: the buffer source Ponder draws scenes into (drawing is a no-op here).
package net.createmod.catnip.render;

public class SuperRenderTypeBuffer {
}
