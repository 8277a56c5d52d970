// Stand-in for Ponder's PonderLocalization: the English defaults of shared, tag and scene texts, overridden by loaded translations.
package net.createmod.ponder.foundation.registration;

import java.util.HashMap;
import java.util.Map;

import net.createmod.catnip.data.Couple;
import net.createmod.ponder.api.registration.LangRegistryAccess;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;

public class PonderLocalization implements LangRegistryAccess {
    private final Map<ResourceLocation, String> shared = new HashMap<>();
    private final Map<ResourceLocation, Couple<String>> tag = new HashMap<>();
    public final Map<ResourceLocation, Map<String, String>> specific = new HashMap<>();

    public void clearAll() {
        shared.clear();
        tag.clear();
        specific.clear();
    }

    public void registerShared(ResourceLocation key, String enUS) {
        shared.put(key, enUS);
    }

    public void registerTag(ResourceLocation key, String title, String description) {
        tag.put(key, Couple.create(title, description));
    }

    public void registerSpecific(ResourceLocation sceneId, String key, String enUS) {
        specific.computeIfAbsent(sceneId, id -> new HashMap<>()).put(key, enUS);
    }

    @Override
    public String getShared(ResourceLocation key) {
        return translate(key.getNamespace() + ".ponder.shared." + key.getPath(), shared.get(key));
    }

    @Override
    public String getTagName(ResourceLocation key) {
        Couple<String> texts = tag.get(key);
        return translate(key.getNamespace() + ".ponder.tag." + key.getPath(), texts == null ? null : texts.getFirst());
    }

    @Override
    public String getTagDescription(ResourceLocation key) {
        Couple<String> texts = tag.get(key);
        return translate(key.getNamespace() + ".ponder.tag." + key.getPath() + ".description",
                texts == null ? null : texts.getSecond());
    }

    @Override
    public String getSpecific(ResourceLocation sceneId, String key) {
        Map<String, String> texts = specific.get(sceneId);
        return translate(sceneId.getNamespace() + ".ponder." + sceneId.getPath() + "." + key,
                texts == null ? null : texts.get(key));
    }

    private static String translate(String langKey, String fallback) {
        Language language = Language.getInstance();
        if (language.has(langKey))
            return language.getOrDefault(langKey);
        return fallback == null ? langKey : fallback;
    }
}
