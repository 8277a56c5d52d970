// Stand-in for NeoForge's Dist (NeoForge is not served): the physical side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
