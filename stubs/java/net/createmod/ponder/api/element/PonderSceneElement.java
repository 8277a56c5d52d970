// Stand-in for Ponder's PonderSceneElement: an element drawn inside the 3D scene (drawing is a no-op here).
package net.createmod.ponder.api.element;

public interface PonderSceneElement extends PonderElement {
}
