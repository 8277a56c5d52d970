// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (Fabric is not served): an identified reload
// listener applied on the game thread.
package net.fabricmc.fabric.api.resource;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, ResourceManagerReloadListener {
}
