/*
 * Turns a DSL step into a short title and a one-line summary string. Types outside
 * SceneStepTypes.BUILTIN are treated as custom and labelled through the scene's step engine;
 * built-in types get a translated type name and a summary built per type from the step's fields.
 * Registry ids are turned into localized names through the game's built-in registries and sound
 * manager, falling back to the raw id or "?". Numbers are rounded to two decimals, non-blank parts
 * are joined with " · ", and whitespace is collapsed so the result fits on one line.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneStepTypes;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;
import com.cytadex.ponderer.scene.interfaces.LegacyInterfaceMigrator;
import com.cytadex.ponderer.support.ui.UIText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

final class StepPreviewText {

    private StepPreviewText() {}

    /**
     * A true isCustom guarantees that step and step.type are non-null, so the engine lookup can
     * read step.type directly.
     */
    static String title(DslScene scene, @Nullable DslScene.DslStep step) {
        return isCustom(step)
                ? RuntimeAccess.engineFor(scene).steps().editorLabel(step.type) : title(step);
    }

    /**
     * Null steps and null types count as built-in here, so they reach the scene-free title and
     * summary, which render them as invalid or empty.
     */
    static boolean isCustom(@Nullable DslScene.DslStep step) {
        return step != null && step.type != null
                && !SceneStepTypes.BUILTIN.contains(step.type.toLowerCase(Locale.ROOT));
    }

    /**
     * Custom steps show one fixed page string instead of a summary built from their fields.
     */
    static String summary(DslScene scene, @Nullable DslScene.DslStep step) {
        return isCustom(step) ? UIText.of("ponderer.ui.custom_step.page") : summary(step);
    }

    /**
     * A missing translation is detected when UIText.of hands back the key unchanged; "set_block"
     * looks up "ponderer.ui.step.type.set_block" and shows the raw type if that key has no text.
     */
    static String title(@Nullable DslScene.DslStep step) {
        if (step == null || step.type == null || step.type.isBlank()) return UIText.of("ponderer.ui.invalid");
        String key = "ponderer.ui.step.type." + step.type.toLowerCase(Locale.ROOT);
        String translated = UIText.of(key);
        return key.equals(translated) ? step.type : translated;
    }

    static String summary(@Nullable DslScene.DslStep step) {
        if (step == null || step.type == null) return "";
        // Types with no case, including next_scene, summarize to an empty string.
        String summary = switch (step.type.toLowerCase(Locale.ROOT)) {
            case "show_structure", "show_extra_structure" -> value(step.structure);
            // An idle step with no duration shows the default 20 followed by the translated ticks
            // word.
            case "idle" -> step.durationOrDefault(20) + " " + UIText.of("ponderer.ui.ticks");
            case "text" -> step.text == null ? "" : step.text.resolve();
            case "shared_text" -> sharedText(step.key);
            case "create_entity" -> entityName(step.entity);
            case "create_item_entity" -> counted(itemName(step.item), step.count);
            // Degrees default to 90: with no X angle the summary is just "90°", and with degreesX
            // 45 and no degrees it is "X 45° · Y 90°".
            case "rotate_camera_y" -> step.degreesX == null
                    ? number(step.degrees == null ? 90f : step.degrees) + "°"
                    : join("X " + number(step.degreesX) + "°",
                            "Y " + number(step.degrees == null ? 90f : step.degrees) + "°");
            // A scale of 1.5 with point [0, 2, 0] gives "×1.5 · (0, 2, 0)"; either part drops out
            // when absent.
            case "zoom_scene" -> join(step.scale == null ? "" : "×" + number(step.scale), vector(step.point));
            case "show_controls" -> join(action(step.action), blank(step.item) ? "" : ingredientName(step.item));
            case "show_interface" -> interfaceTarget(step);
            case "interface_panel" -> UIText.of("ponderer.ui.interface_panel.summary",
                    step.steps == null ? 0 : step.steps.size());
            case "change_interface_slot" -> slotSummary(step);
            // A blank click action is shown as the left action.
            case "click_interface" -> join(action(blank(step.action) ? "left" : step.action), vector(step.pos));
            // Bounds [5, 3, 5] render as "5 × 3 × 5", with each value passed through number.
            case "encapsulate_bounds" -> step.bounds == null ? "" : step.bounds.stream()
                    .map(StepPreviewText::number).collect(Collectors.joining(" × "));
            case "play_sound" -> soundName(step.sound);
            case "set_block", "replace_blocks" -> blockName(step.block);
            case "destroy_block", "toggle_redstone_power", "modify_block_entity_nbt",
                 "highlight_section", "indicate_redstone", "indicate_success" -> region(step);
            case "hide_section", "show_section_and_merge" -> join(region(step), direction(step.direction));
            // Arrays.asList always yields three entries, so a rotation always renders; null angles
            // print as 0, giving "(0°, 90°, 0°)" for a Y-only turn.
            case "rotate_section" -> join(sectionTarget(step),
                    vector(Arrays.asList(step.rotX, step.rotY, step.rotZ), "°"));
            case "move_section" -> join(sectionTarget(step), vector(step.offset));
            case "spawn_particles" -> particleName(step.particle);
            case "clear_entities", "modify_entities_nbt" -> entityTarget(step, false);
            case "clear_item_entities", "modify_item_entities_nbt" -> entityTarget(step, true);
            // Slot count adds real slots and ghost slots together.
            case "set_interface_slots" -> UIText.of("ponderer.ui.step.preview.slots",
                    (step.slots == null ? 0 : step.slots.size()) + (step.ghosts == null ? 0 : step.ghosts.size()));
            case "set_interface_data" -> UIText.of("ponderer.ui.step.preview.values",
                    step.data == null ? 0 : step.data.size());
            case "set_interface_context" -> UIText.of("ponderer.ui.step.preview.values",
                    (step.player == null ? 0 : step.player.size()) + (step.target == null ? 0 : step.target.size()));
            case "interface_action" -> action(step.action);
            // With no duration the fallback of 1 tick becomes 1 / 20.0, shown as 0.05 seconds.
            case "hide_interface" -> duration(step, 1);
            case "await_interface" -> step.hint == null ? "" : step.hint.resolve();
            case "next_scene" -> "";
            default -> "";
        };
        // Collapsing whitespace stops multi-line text steps from breaking the one-line preview.
        return singleLine(summary);
    }

    /**
     * The first set field wins: block, then item, then menu type, with "?" when the menu type is
     * blank too.
     */
    private static String interfaceTarget(DslScene.DslStep step) {
        InterfaceDescriptor descriptor = LegacyInterfaceMigrator.fromStep(step);
        if (descriptor.block != null) return blockName(descriptor.block);
        if (descriptor.item != null) return itemName(descriptor.item.id());
        return value(descriptor.menuType);
    }

    /**
     * Null bindings and clearing bindings are left out; exactly one left shows its ingredient and
     * count, while zero or several show only the count.
     */
    private static String slotSummary(DslScene.DslStep step) {
        List<DslScene.InterfaceSlotBinding> bindings = step.interfaceSlots == null ? List.of()
                : step.interfaceSlots.stream()
                        .filter(binding -> binding != null && !InterfaceSlotEditState.isClearBinding(binding))
                        .toList();
        if (bindings.size() == 1) {
            DslScene.InterfaceSlotBinding binding = bindings.getFirst();
            return counted(ingredientName(binding.ingredientId), binding.itemCount);
        }
        return UIText.of("ponderer.ui.step.preview.slots", bindings.size());
    }

    /**
     * The scope comes from the link id first, then the full-scene flag, then the block region;
     * when no target and no scope remain, the summary falls back to the "all" label.
     */
    private static String entityTarget(DslScene.DslStep step, boolean item) {
        String id = item ? step.item : step.entity;
        String target = blank(id) ? "" : item ? itemName(id) : entityName(id);
        String scope = !blank(step.linkId) ? "#" + step.linkId
                : Boolean.TRUE.equals(step.fullScene) ? UIText.of("ponderer.ui.clear_entities.full_scene")
                : region(step);
        String result = join(target, scope);
        return result.isBlank() ? UIText.of("ponderer.ui.step.preview.all") : result;
    }

    private static String sectionTarget(DslScene.DslStep step) {
        return blank(step.linkId) ? region(step) : "#" + step.linkId;
    }

    /**
     * Start (0, 1, 0) and end (2, 1, 2) give "(0, 1, 0) → (2, 1, 2)"; equal ends or a missing end
     * show only the start, and a missing start shows whatever the end gives.
     */
    private static String region(DslScene.DslStep step) {
        String start = vector(step.blockPos);
        String end = vector(step.blockPos2);
        return start.isEmpty() ? end : end.isEmpty() || start.equals(end) ? start : start + " → " + end;
    }

    private static String vector(@Nullable List<? extends Number> values) {
        return vector(values, "");
    }

    /**
     * Lists shorter than three render as empty, and longer lists are cut to their first three
     * values.
     */
    private static String vector(@Nullable List<? extends Number> values, String unit) {
        if (values == null || values.size() < 3) return "";
        return values.stream().limit(3).map(value -> number(value) + unit)
                .collect(Collectors.joining(", ", "(", ")"));
    }

    private static String duration(DslScene.DslStep step, int fallback) {
        return UIText.of("ponderer.ui.step.preview.seconds", number(step.durationOrDefault(fallback) / 20.0));
    }

    /**
     * Null prints "0" and NaN or infinity prints "?"; 0.125 becomes "0.13" and 3.0 becomes "3",
     * and toPlainString keeps 100 from showing as 1E+2 after the zeros are stripped.
     */
    private static String number(@Nullable Number value) {
        if (value == null) return "0";
        if (!Double.isFinite(value.doubleValue())) return "?";
        return BigDecimal.valueOf(value.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * A null count or a count of 1 or less shows the name alone; a count of 4 gives "name ×4".
     */
    private static String counted(String name, @Nullable Integer count) {
        return count == null || count <= 1 ? name : name + " ×" + count;
    }

    /**
     * Ids that don't parse or aren't registered show the raw id, or "?" when blank.
     */
    private static String blockName(@Nullable String id) {
        ResourceLocation key = location(id);
        if (key == null || !BuiltInRegistries.BLOCK.containsKey(key)) return value(id);
        var block = BuiltInRegistries.BLOCK.get(key);
        return translatedName(block.getName(), block.getDescriptionId(), id);
    }

    private static String itemName(@Nullable String id) {
        ResourceLocation key = location(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) return value(id);
        ItemStack stack = BuiltInRegistries.ITEM.get(key).getDefaultInstance();
        return translatedName(stack.getHoverName(), stack.getDescriptionId(), id);
    }

    /**
     * An id registered as an item is named as an item; any other id goes through the block lookup.
     */
    private static String ingredientName(@Nullable String id) {
        ResourceLocation key = location(id);
        return key != null && BuiltInRegistries.ITEM.containsKey(key)
                ? itemName(id) : blockName(id);
    }

    private static String entityName(@Nullable String id) {
        ResourceLocation key = location(id);
        if (key == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(key)) return value(id);
        var entity = BuiltInRegistries.ENTITY_TYPE.get(key);
        return translatedName(entity.getDescription(), entity.getDescriptionId(), id);
    }

    /**
     * A name that comes back blank or equal to its own translation key counts as untranslated and
     * is replaced by the raw id.
     */
    private static String translatedName(Component name, String translationKey, @Nullable String fallback) {
        String text = name.getString();
        return text.isBlank() || text.equals(translationKey) ? value(fallback) : text;
    }

    /**
     * The name comes from the sound event's subtitle through the client's sound manager; an
     * unparsable id, an unknown sound or a missing subtitle shows the raw id instead.
     */
    private static String soundName(@Nullable String id) {
        ResourceLocation key = location(id);
        var sound = key == null ? null : Minecraft.getInstance().getSoundManager().getSoundEvent(key);
        var subtitle = sound == null ? null : sound.getSubtitle();
        if (subtitle == null) return value(id);
        return subtitle.getContents() instanceof TranslatableContents translated
                ? translatedName(subtitle, translated.getKey(), id) : subtitle.getString();
    }

    /**
     * Only the text before the first whitespace or "{" is used, so "minecraft:dust 1 0 0 1" looks
     * up "particle.minecraft.dust" and falls back to "minecraft:dust".
     */
    private static String particleName(@Nullable String particle) {
        if (blank(particle)) return "?";
        String id = particle.trim().split("[\\s{]", 2)[0];
        ResourceLocation key = location(id);
        return key == null ? id : translation("particle." + key.getNamespace() + "." + key.getPath(), id);
    }

    /**
     * Keys without a colon get the ponderer namespace, so "intro" tries
     * "ponderer.ponder.shared.intro", then "intro" itself as a translation key, then the raw text.
     */
    private static String sharedText(@Nullable String key) {
        if (blank(key)) return "?";
        ResourceLocation id = ResourceLocation.tryParse(key.contains(":") ? key : "ponderer:" + key);
        return id == null ? key : translation(
                id.getNamespace() + ".ponder.shared." + id.getPath(), translation(key, key));
    }

    /**
     * Blank or "none" actions yield nothing; otherwise the show_controls action key is tried, then
     * the preview action key, then the action as written.
     */
    private static String action(@Nullable String action) {
        if (blank(action) || "none".equalsIgnoreCase(action)) return "";
        String normalized = action.toLowerCase(Locale.ROOT);
        return translation("ponderer.ui.show_controls.action." + normalized,
                translation("ponderer.ui.step.preview.action." + normalized, action));
    }

    private static String direction(@Nullable String direction) {
        return blank(direction) ? "" : translation(
                "ponderer.ui.show_controls.direction." + direction.toLowerCase(Locale.ROOT), direction);
    }

    /**
     * UIText.of returning the key itself is read as "no translation", which every lookup in this
     * class relies on.
     */
    private static String translation(String key, String fallback) {
        String text = UIText.of(key);
        return text.equals(key) ? fallback : text;
    }

    /**
     * The id is trimmed before parsing, and blank or unparsable ids give null.
     */
    private static @Nullable ResourceLocation location(@Nullable String id) {
        return blank(id) ? null : ResourceLocation.tryParse(id.trim());
    }

    private static boolean blank(@Nullable String text) {
        return text == null || text.isBlank();
    }

    private static String value(@Nullable String text) {
        return blank(text) ? "?" : text;
    }

    /**
     * Blank parts are skipped so absent fields leave no stray separators; every part must be
     * non-null, because isBlank is called on each one.
     */
    private static String join(String... parts) {
        return Arrays.stream(parts).filter(part -> !part.isBlank())
                .collect(Collectors.joining(" · "));
    }

    private static String singleLine(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }
}
