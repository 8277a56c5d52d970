/*
 * Builds short, single-line display strings for a DSL step: a localized title from the step type
 * and a summary of its main fields. summary dispatches on the lowercased type to helpers that turn
 * ids into translated names, positions into coordinate tuples and numbers into rounded text.
 * Lookups fall back in stages: the registered name, then a UIText translation, then the raw id,
 * then "?" when nothing is set. The helpers are static and keep no state, and summary parts are
 * joined with " · " after empty ones are dropped.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.model.LegacyInterfaceMigrator;
import com.cytadex.ponderer.ponder.DslScene;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.class_1146;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

final class StepPreviewText {
	private StepPreviewText() {
	}

	/**
	 * Looks up "ponderer.ui.step.type." plus the lowercased type; a UIText result equal to the key
	 * counts as untranslated, so an untranslated "Idle" displays as "Idle". Null or blank types
	 * get the invalid label.
	 */
	static String title(@Nullable DslScene.DslStep step) {
		if (step == null || step.type == null || step.type.isBlank()) {
			return UIText.of("ponderer.ui.invalid");
		}
		String key = "ponderer.ui.step.type." + step.type.toLowerCase(Locale.ROOT);
		String translated = UIText.of(key);
		return key.equals(translated) ? step.type : translated;
	}

	/**
	 * Unlike title, a blank type is not rejected; it falls to the empty default. The result goes
	 * through singleLine, so text with line breaks becomes one line.
	 */
	static String summary(@Nullable DslScene.DslStep step) {
		if (step == null || step.type == null) {
			return "";
		}
		String summary = switch (step.type.toLowerCase(Locale.ROOT)) {
			case "show_structure", "show_extra_structure" -> value(step.structure);
			// A missing duration shows as 20 ticks, the default passed to durationOrDefault.
			case "idle" -> step.durationOrDefault(20) + " " + UIText.of("ponderer.ui.ticks");
			case "text" -> step.text == null ? "" : step.text.resolve();
			case "shared_text" -> sharedText(step.key);
			case "create_entity" -> entityName(step.entity);
			case "create_item_entity" -> counted(itemName(step.item), step.count);
			// With degreesX unset only one angle shows; with it set both show, and a missing
			// degrees still counts as 90, so degreesX 30 gives "X 30° · Y 90°".
			case "rotate_camera_y" -> step.degreesX == null
				? number(step.degrees == null ? 90.0f : step.degrees) + "\u00b0"
				: join("X " + number(step.degreesX) + "\u00b0", "Y " + number(step.degrees == null ? 90.0f : step.degrees) + "\u00b0");
			// Either part may be empty and join drops it, so a scale of 1.5 with no point gives
			// "×1.5".
			case "zoom_scene" -> join(step.scale == null ? "" : "\u00d7" + number(step.scale), vector(step.point));
			case "show_controls" -> join(action(step.action), blank(step.item) ? "" : ingredientName(step.item));
			case "show_interface" -> interfaceTarget(step);
			case "change_interface_slot" -> slotSummary(step);
			// An unset action is shown as "left", while show_controls above shows nothing for it.
			case "click_interface" -> join(action(blank(step.action) ? "left" : step.action), vector(step.point));
			// Each bound goes through number, so [3, 2.5, 4] gives "3 × 2.5 × 4".
			case "encapsulate_bounds" -> step.bounds == null ? "" : step.bounds.stream()
				.map(StepPreviewText::number).collect(Collectors.joining(" \u00d7 "));
			case "play_sound" -> soundName(step.sound);
			case "set_block", "replace_blocks" -> blockName(step.block);
			case "hide_section", "show_section_and_merge" -> join(region(step), direction(step.direction));
			case "destroy_block", "toggle_redstone_power", "modify_block_entity_nbt",
				"highlight_section", "indicate_redstone", "indicate_success" -> region(step);
			case "rotate_section" -> join(sectionTarget(step), vector(Arrays.asList(step.rotX, step.rotY, step.rotZ), "\u00b0"));
			case "move_section" -> join(sectionTarget(step), vector(step.offset));
			case "spawn_particles" -> particleName(step.particle);
			case "clear_entities", "modify_entities_nbt" -> entityTarget(step, false);
			case "clear_item_entities", "modify_item_entities_nbt" -> entityTarget(step, true);
			// Slots and ghosts are counted together; a null list counts as zero.
			case "set_interface_slots" -> UIText.of("ponderer.ui.step.preview.slots",
				(step.slots == null ? 0 : step.slots.size()) + (step.ghosts == null ? 0 : step.ghosts.size()));
			case "set_interface_data" -> UIText.of("ponderer.ui.step.preview.values", step.data == null ? 0 : step.data.size());
			case "set_interface_context" -> UIText.of("ponderer.ui.step.preview.values",
				(step.player == null ? 0 : step.player.size()) + (step.target == null ? 0 : step.target.size()));
			case "interface_action" -> action(step.action);
			case "hide_interface" -> duration(step, 1);
			case "await_interface" -> step.hint == null ? "" : step.hint.resolve();
			case "next_scene" -> "";
			default -> "";
		};
		return singleLine(summary);
	}

	/**
	 * Precedence is block, then item, then menu type; with all three null the result is "?".
	 */
	private static String interfaceTarget(DslScene.DslStep step) {
		InterfaceDescriptor descriptor = LegacyInterfaceMigrator.fromStep(step);
		if (descriptor.block != null) {
			return blockName(descriptor.block);
		}
		if (descriptor.item != null) {
			return itemName(descriptor.item.id());
		}
		return value(descriptor.menuType);
	}

	/**
	 * Null and clear bindings are ignored. Exactly one remaining binding is named with its count;
	 * zero or several show only how many there are.
	 */
	private static String slotSummary(DslScene.DslStep step) {
		List<DslScene.InterfaceSlotBinding> bindings = step.interfaceSlots == null ? List.of()
			: step.interfaceSlots.stream()
				.filter(binding -> binding != null && !InterfaceSlotEditState.isClearBinding(binding))
				.toList();
		if (bindings.size() == 1) {
			DslScene.InterfaceSlotBinding binding = bindings.get(0);
			return counted(ingredientName(binding.ingredientId), binding.itemCount);
		}
		return UIText.of("ponderer.ui.step.preview.slots", bindings.size());
	}

	/**
	 * Scope is the link id when set, else the full-scene label when fullScene is TRUE (null counts
	 * as false), else the region. With no target and no scope the "all" text is shown.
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
	 * A missing or identical end collapses to one tuple, otherwise both show with an arrow, e.g.
	 * (1, 2, 3) → (4, 5, 6). With no start, only the end is shown.
	 */
	private static String region(DslScene.DslStep step) {
		String start = vector(step.blockPos);
		String end = vector(step.blockPos2);
		return start.isEmpty() ? end : (end.isEmpty() || start.equals(end)) ? start : start + " \u2192 " + end;
	}

	private static String vector(@Nullable List<? extends Number> values) {
		return vector(values, "");
	}

	/**
	 * Lists shorter than three give an empty string and entries past the third are dropped. Null
	 * entries print as 0 through number, so rotX null, rotY 90, rotZ null gives "(0°, 90°, 0°)".
	 */
	private static String vector(@Nullable List<? extends Number> values, String unit) {
		if (values == null || values.size() < 3) {
			return "";
		}
		return values.stream().limit(3).map(value -> number(value) + unit)
			.collect(Collectors.joining(", ", "(", ")"));
	}

	/**
	 * Divides ticks by 20 to get seconds, so a duration of 30 shows as 1.5.
	 */
	private static String duration(DslScene.DslStep step, int fallback) {
		return UIText.of("ponderer.ui.step.preview.seconds",
			number(step.durationOrDefault(fallback) / 20.0));
	}

	/**
	 * Rounds to two decimals half-up and strips trailing zeros: 2.345 gives 2.35 and 1.0 gives 1.
	 * toPlainString turns the 1E+2 that stripping leaves for 100.0 back into "100". NaN and
	 * infinities become "?".
	 */
	private static String number(@Nullable Number value) {
		if (value == null) {
			return "0";
		}
		if (!Double.isFinite(value.doubleValue())) {
			return "?";
		}
		return BigDecimal.valueOf(value.doubleValue()).setScale(2, RoundingMode.HALF_UP)
			.stripTrailingZeros().toPlainString();
	}

	private static String counted(String name, @Nullable Integer count) {
		// A count of 1, zero, negative or null leaves the name bare.
		return count != null && count > 1 ? name + " \u00d7" + count : name;
	}

	/**
	 * method_10223 is only called after the id parses and method_10250 on class_7923.field_41175
	 * returns true; otherwise the raw id, or "?" when blank, is shown.
	 */
	private static String blockName(@Nullable String id) {
		class_2960 key = location(id);
		if (key != null && class_7923.field_41175.method_10250(key)) {
			class_2248 block = class_7923.field_41175.method_10223(key);
			return translatedName(block.method_9518(), block.method_9539(), id);
		}
		return value(id);
	}

	/**
	 * Same pattern as blockName against field_41178, naming the stack built by method_7854.
	 */
	private static String itemName(@Nullable String id) {
		class_2960 key = location(id);
		if (key != null && class_7923.field_41178.method_10250(key)) {
			class_1799 stack = class_7923.field_41178.method_10223(key).method_7854();
			return translatedName(stack.method_7964(), stack.method_7922(), id);
		}
		return value(id);
	}

	/**
	 * Ids accepted by field_41178 are named through itemName; everything else, unknown ids
	 * included, goes through blockName.
	 */
	private static String ingredientName(@Nullable String id) {
		class_2960 key = location(id);
		return key != null && class_7923.field_41178.method_10250(key)
			? itemName(id) : blockName(id);
	}

	private static String entityName(@Nullable String id) {
		class_2960 key = location(id);
		if (key != null && class_7923.field_41177.method_10250(key)) {
			class_1299<?> entity = class_7923.field_41177.method_10223(key);
			return translatedName(entity.method_5897(), entity.method_5882(), id);
		}
		return value(id);
	}

	/**
	 * Text that is blank or equals its own translation key counts as untranslated, and the
	 * fallback id is shown instead.
	 */
	private static String translatedName(class_2561 name, String translationKey, @Nullable String fallback) {
		String text = name.getString();
		return text.isBlank() || text.equals(translationKey) ? value(fallback) : text;
	}

	/**
	 * Falls back to the raw id when the id does not parse, method_4869 finds nothing, or there is
	 * no subtitle. Only class_2588 content can be compared with a key; other subtitles show their
	 * text directly.
	 */
	private static String soundName(@Nullable String id) {
		class_2960 key = location(id);
		class_1146 sound = key == null ? null : class_310.method_1551().method_1483().method_4869(key);
		class_2561 subtitle = sound == null ? null : sound.method_4886();
		if (subtitle == null) {
			return value(id);
		}
		return subtitle.method_10851() instanceof class_2588 translated
			? translatedName(subtitle, translated.method_11022(), id)
			: subtitle.getString();
	}

	/**
	 * Only the part before the first whitespace or "{" is kept, so "minecraft:dust{...}" looks up
	 * "minecraft:dust"; an unparsable or untranslated id shows that cut id.
	 */
	private static String particleName(@Nullable String particle) {
		if (blank(particle)) {
			return "?";
		}
		String id = particle.trim().split("[\\s{]", 2)[0];
		class_2960 key = location(id);
		return key == null ? id : translation("particle." + key.method_12836() + "." + key.method_12832(), id);
	}

	/**
	 * A key without a colon gets the "ponderer:" prefix, so "intro" parses as "ponderer:intro".
	 * Tried in order: the ".ponder.shared." key built from the parsed id, the raw key as a
	 * translation key, then the raw key itself.
	 */
	private static String sharedText(@Nullable String key) {
		if (blank(key)) {
			return "?";
		}
		class_2960 id = class_2960.method_12829(key.contains(":") ? key : "ponderer:" + key);
		return id == null ? key : translation(
			id.method_12836() + ".ponder.shared." + id.method_12832(), translation(key, key));
	}

	/**
	 * Blank and "none" hide the action. The show_controls translation is tried first, then the
	 * preview key, then the action as written.
	 */
	private static String action(@Nullable String action) {
		if (blank(action) || "none".equalsIgnoreCase(action)) {
			return "";
		}
		String normalized = action.toLowerCase(Locale.ROOT);
		return translation("ponderer.ui.show_controls.action." + normalized,
			translation("ponderer.ui.step.preview.action." + normalized, action));
	}

	private static String direction(@Nullable String direction) {
		return blank(direction) ? "" : translation(
			"ponderer.ui.show_controls.direction." + direction.toLowerCase(Locale.ROOT), direction);
	}

	/**
	 * As in title, a UIText result equal to the key is taken to mean no translation exists.
	 */
	private static String translation(String key, String fallback) {
		String text = UIText.of(key);
		return text.equals(key) ? fallback : text;
	}

	/**
	 * Blank ids give null without parsing; the id is trimmed first, and callers also handle a null
	 * from method_12829.
	 */
	@Nullable
	private static class_2960 location(@Nullable String id) {
		return blank(id) ? null : class_2960.method_12829(id.trim());
	}

	private static boolean blank(@Nullable String text) {
		return text == null || text.isBlank();
	}

	private static String value(@Nullable String text) {
		return blank(text) ? "?" : text;
	}

	/**
	 * Blank parts are dropped before joining, so join("", "x") gives "x" and all-blank input gives
	 * an empty string.
	 */
	private static String join(String... parts) {
		return Arrays.stream(parts).filter(part -> !part.isBlank()).collect(Collectors.joining(" \u00b7 "));
	}

	/**
	 * Every run of whitespace, line breaks included, becomes one space, and the ends are trimmed.
	 */
	private static String singleLine(String text) {
		return text.replaceAll("\\s+", " ").trim();
	}
}
