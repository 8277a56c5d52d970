// Stand-in for NeoForge's ModFileInfo (NeoForge is not served): what META-INF/neoforge.mods.toml of one mod file declares.
package net.neoforged.fml.loading.moddiscovery;

import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public class ModFileInfo implements IModFileInfo {
    private final ModFile file;
    private final List<IModInfo> mods = new ArrayList<>();
    private final List<String> mixinConfigs = new ArrayList<>();

    public ModFileInfo(ModFile file, Config modsToml) {
        this.file = file;
        // Only each [[mods]] entry's modId and each [[mixins]] entry's config are read; other
        // keys, such as versions and dependencies, are ignored in this stub, unlike NeoForge,
        // which reads and checks them.
        List<Config> modEntries = modsToml.getOrElse("mods", List.of());
        for (Config mod : modEntries) {
            String modId = mod.get("modId");
            if (modId == null) {
                throw new IllegalArgumentException("A [[mods]] entry without modId in " + file);
            }
            mods.add(new ModInfo(this, modId));
        }
        List<Config> mixinEntries = modsToml.getOrElse("mixins", List.of());
        for (Config mixin : mixinEntries) {
            mixinConfigs.add(mixin.get("config"));
        }
    }

    @Override
    public IModFile getFile() {
        return file;
    }

    @Override
    public List<IModInfo> getMods() {
        return mods;
    }

    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }
}
