// Stand-in for Ponder's SceneRegistryAccess: which components have scenes, and compiling them.
package net.createmod.ponder.api.registration;

import java.util.List;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.resources.ResourceLocation;

public interface SceneRegistryAccess {
    boolean doScenesExistForId(ResourceLocation id);

    List<PonderScene> compile(ResourceLocation id);
}
