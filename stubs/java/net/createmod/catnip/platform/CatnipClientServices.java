// Stand-in for catnip's CatnipClientServices: the loader-specific client hooks catnip calls.
package net.createmod.catnip.platform;

import java.util.Locale;

import net.minecraft.client.Minecraft;

public final class CatnipClientServices {
    public static final ClientHooks CLIENT_HOOKS = new ClientHooks();

    private CatnipClientServices() {
    }

    public static class ClientHooks {
        /** The locale of the selected game language, e.g. en_us gives en-US. */
        public Locale getCurrentLocale() {
            return Locale.forLanguageTag(Minecraft.getInstance().getLanguageManager().getSelected().replace('_', '-'));
        }
    }
}
