/*
 * Public facade over ResourceAttribution. tag, register and modelLocation forward directly to it.
 * preview builds a PonderTag for a namespace from caller-supplied title and description suppliers.
 * The constants hold the tag path and the English and Chinese title and description strings.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.runtime.core.ResourceAttribution;

import java.util.function.Supplier;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.class_2960;

public final class PonderAttribution {
    public static final String TAG_PATH = "ponderer_exported";
    public static final String TITLE_EN_US = "The Ponderer...";
    public static final String TITLE_ZH_CN = "思索者...";
    public static final String DESCRIPTION_EN_US = "This mod's Ponder scenes were created and exported with The Ponderer. Learn more: https://modrinth.com/mod/the-ponderer";
    public static final String DESCRIPTION_ZH_CN = "以上思索由模组思索者（Ponderer）制作并导出，了解更多：https://modrinth.com/mod/the-ponderer";

    private PonderAttribution() {}

    public static class_2960 tag(String namespace) {
        return ResourceAttribution.tag(namespace);
    }

    public static void register(String namespace, PonderTagRegistrationHelper<class_2960> helper) {
        ResourceAttribution.register(namespace, helper);
    }

    public static class_2960 modelLocation() {
        return ResourceAttribution.modelLocation();
    }

    public static PonderTag preview(String namespace, Supplier<String> title, Supplier<String> description) {
        // preview passes tag(namespace), so its tag id is the same one that tag and register use
        // for that namespace.
        return ResourceAttribution.create(tag(namespace), title, description);
    }
}
