package com.cytadex.ponderer.scene;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Scene text in one of three forms: plain text (kept under the "_plain" key), a map of locale to
 * text, or a reference to a key of a text resource whose translations come from the installed
 * reference lookup.
 *
 * <p>JSON forms: a string is plain text, {@code {"en_us": "...", "zh_cn": "..."}} is a locale map
 * and {@code {"resource": "ns:scene", "key": "title"}} is a reference.
 */
public final class LocalizedText {
    private static final String PLAIN = "_plain";
    private static final String FALLBACK_LANGUAGE = "en_us";

    /** The language read on every resolve; en_us until a loader installs the game's language. */
    private static volatile Supplier<String> language = () -> FALLBACK_LANGUAGE;
    /** Looks up a reference's translations as locale to text; nothing is known until installed. */
    private static volatile BiFunction<String, String, Map<String, String>> references = (resource, key) -> Map.of();

    // resource and key are set only for a reference, which then has no translations of its own.
    private String resource;
    private String key;
    private Map<String, String> translations;

    private LocalizedText(String resource, String key, Map<String, String> translations) {
        this.resource = resource;
        this.key = key;
        this.translations = translations;
    }

    public static LocalizedText of(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put(PLAIN, text);
        return new LocalizedText(null, null, values);
    }

    /** The map is copied, so later changes to it do not reach the text. */
    public static LocalizedText ofMap(Map<String, String> translations) {
        return new LocalizedText(null, null, new LinkedHashMap<>(translations));
    }

    /** A reference to a key of a text resource, for example ("mymod:intro", "scene_1.text_1"). */
    public static LocalizedText ref(String resource, String key) {
        if (resource == null || resource.isBlank() || key == null || key.isBlank()) {
            throw new IllegalArgumentException("Invalid text reference " + resource + "#" + key);
        }
        return new LocalizedText(resource, key, null);
    }

    /** Sets where the current language code (for example "en_us") is read from. */
    public static void useLanguage(Supplier<String> supplier) {
        language = Objects.requireNonNull(supplier);
    }

    /** Sets the lookup that gives a reference's translations from its resource and key. */
    public static void useReferences(BiFunction<String, String, Map<String, String>> resolver) {
        references = Objects.requireNonNull(resolver);
    }

    /**
     * Never null. The current language wins, then en_us, then the plain text, then any other
     * translation; with none at all the result is "".
     */
    public String resolve() {
        Map<String, String> values = getAllTranslations();
        String current = language.get();
        String value = current == null ? null : values.get(current);
        if (value == null) value = values.get(FALLBACK_LANGUAGE);
        if (value == null) value = values.get(PLAIN);
        if (value == null) value = values.values().stream().filter(Objects::nonNull).findFirst().orElse("");
        return value;
    }

    /**
     * Locale to text, read-only. Plain text is listed under "_plain". A reference is looked up
     * afresh on every call and gives an empty map when its key is unknown.
     */
    public Map<String, String> getAllTranslations() {
        if (isReference()) {
            Map<String, String> values = references.apply(resource, key);
            return values == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }
        return Collections.unmodifiableMap(new LinkedHashMap<>(translations));
    }

    /** The text for exactly this locale, without any fallback; null when there is none. */
    public String getExact(String language) {
        return getAllTranslations().get(language);
    }

    /**
     * Sets one locale's text (callers: the custom tag editor). A reference first becomes an inline
     * map of its current translations. A blank "_plain" entry is dropped when a locale is set, so
     * of("") followed by setForLang("en_us", "Ores") holds only en_us.
     */
    public void setForLang(String language, String text) {
        if (isReference()) {
            translations = new LinkedHashMap<>(getAllTranslations());
            resource = null;
            key = null;
        }
        String plain = translations.get(PLAIN);
        if (!PLAIN.equals(language) && translations.containsKey(PLAIN) && (plain == null || plain.isBlank())) {
            translations.remove(PLAIN);
        }
        translations.put(language, text);
    }

    /** True when no translation holds any non-blank text. */
    public boolean isEmpty() {
        return getAllTranslations().values().stream().allMatch(value -> value == null || value.isBlank());
    }

    /** True for text made by of(String): inline, with only the "_plain" entry. */
    public boolean isPlain() {
        return !isReference() && translations.size() == 1 && translations.containsKey(PLAIN);
    }

    public boolean isReference() {
        return resource != null;
    }

    /** The referenced key, or null when this is not a reference. */
    public String key() {
        return key;
    }

    /** The referenced text resource, or null when this is not a reference. */
    public String resource() {
        return resource;
    }

    /** Reads and writes the three JSON forms described on the class. */
    public static final class GsonAdapter implements JsonSerializer<LocalizedText>, JsonDeserializer<LocalizedText> {
        @Override
        public JsonElement serialize(LocalizedText text, Type type, JsonSerializationContext context) {
            if (text.isReference()) {
                JsonObject reference = new JsonObject();
                reference.addProperty("resource", text.resource);
                reference.addProperty("key", text.key);
                return reference;
            }
            if (text.isPlain()) {
                String plain = text.translations.get(PLAIN);
                return plain == null ? JsonNull.INSTANCE : new JsonPrimitive(plain);
            }
            JsonObject values = new JsonObject();
            text.translations.forEach(values::addProperty);
            return values;
        }

        @Override
        public LocalizedText deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json.isJsonPrimitive()) {
                return of(json.getAsString());
            }
            if (!json.isJsonObject()) {
                throw new JsonParseException("Localized text must be a string or an object: " + json);
            }
            JsonObject object = json.getAsJsonObject();
            // Exactly "resource" and "key" make a reference; any other object is a locale map.
            if (object.size() == 2 && object.get("resource") instanceof JsonPrimitive resource
                    && object.get("key") instanceof JsonPrimitive key) {
                try {
                    return ref(resource.getAsString(), key.getAsString());
                } catch (IllegalArgumentException error) {
                    throw new JsonParseException(error.getMessage(), error);
                }
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonNull()) {
                    values.put(entry.getKey(), null);
                } else if (value.isJsonPrimitive()) {
                    values.put(entry.getKey(), value.getAsString());
                } else {
                    throw new JsonParseException("Localized text for " + entry.getKey() + " must be a string");
                }
            }
            return new LocalizedText(null, null, values);
        }
    }
}
