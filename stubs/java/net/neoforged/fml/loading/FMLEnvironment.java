// Stand-in for NeoForge's FMLEnvironment (NeoForge is not served): the stand-in host is always the physical client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
