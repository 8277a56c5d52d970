// Stand-in for the game's VertexSorting: the named sort orders for translucent geometry.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {
    };
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {
    };
}
