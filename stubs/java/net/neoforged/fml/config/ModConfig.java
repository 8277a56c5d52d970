// Stand-in for NeoForge's ModConfig (NeoForge is not served): the config types.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        CLIENT
    }
}
