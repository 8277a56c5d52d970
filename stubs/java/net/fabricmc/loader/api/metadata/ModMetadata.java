// Stand-in for Fabric Loader's ModMetadata (Fabric is not served): what a mod's fabric.mod.json declares.
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, Version getVersion, Collection<ModDependency> getDependencies,
        Map<String, List<String>> entrypoints, List<String> mixinConfigs) {
}
