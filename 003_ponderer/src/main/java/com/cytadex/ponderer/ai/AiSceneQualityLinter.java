/*
 * Produces advisory warnings about the teaching quality of a parsed scene document by checking the
 * document title, each segment's title and each segment's steps. lint collects the warnings and
 * returns them as an unmodifiable list. For each segment, lintSteps first runs the timing pass
 * (lintTextTiming) over the step list, then makes a second pass that tracks runs of text, visual
 * steps and item entities. Titles and text steps share the localized text check. show_controls
 * steps consult AiSceneValidator for ingredient status and a nearby-text heuristic for
 * interaction. Warning derives its priority and repair suggestion solely from its code.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Semantic authoring warnings for otherwise valid documents. These are kept
 * separate from the errors reported by {@link AiSceneValidator}; warnings
 * identify risky or weak instructional design.
 */
public final class AiSceneQualityLinter {

    /**
     * One finding: a path such as $.scenes[0].steps[3], a code that alone decides priority and
     * suggestion, and a readable message.
     */
    public record Warning(String path, String code, String message) {
        /** Overlapping explanations, missing text and item entity leaks are high priority. */
        public String priority() {
            return switch (code) {
                case "TEXT_OVERLAP_RISK", "TEXT_MISSING", "ITEM_ENTITY_LEAK" -> "high";
                default -> "normal";
            };
        }

        /** Repair guidance for this warning. */
        public String suggestion() {
            return switch (code) {
                case "TEXT_OVERLAP_RISK" -> "Accumulate enough idle or known blocking action time between annotations; non-blocking durations are not waits. Retain overlap only when deliberate or explained by runtime animation intervals.";
                case "TEXT_WALL", "NAKED_TEXT", "LOW_VISUAL_DENSITY" -> "Pair explanations with relevant visual demonstrations within the authorized scope.";
                case "TEXT_MISSING", "LOCALIZATION_INCOMPLETE" -> "Provide readable en_us and zh_cn text within the authorized scope.";
                case "ITEM_ENTITY_NOT_CLEARED", "ITEM_ENTITY_LEAK" -> "Clear demonstrated item entities after allowing observation time.";
                case "ITEM_MOTION_MISSING" -> "Provide an explicit item motion vector, including [0,0,0] for a stationary item.";
                case "INGREDIENT_UNVERIFIED" -> "Verify the ingredient through available runtime evidence; do not invent an ID.";
                case "INTERACTION_ACTION_MISSING" -> "Set the intended player click action; omit it only for machine input/output indicators.";
                default -> "Review the warning and repair it when relevant and within scope.";
            };
        }
    }

    /**
     * Number of ticks a text annotation is assumed to display when its duration is omitted; it
     * sets the overlap window in lintTextTiming.
     */
    private static final int DEFAULT_TEXT_DURATION = 60;

    private AiSceneQualityLinter() {}

    /**
     * Returns an empty list for a null document or one without segments, and then the title is not
     * checked either. Null segments are skipped but keep their index, so the third segment is
     * still reported as $.scenes[2].
     */
    public static List<Warning> lint(@Nullable DslScene scene) {
        if (scene == null || scene.scenes == null) return List.of();
        List<Warning> result = new ArrayList<>();
        checkLocalized(result, "$.title", scene.title);
        for (int i = 0; i < scene.scenes.size(); i++) {
            DslScene.SceneSegment segment = scene.scenes.get(i);
            if (segment == null) continue;
            String segmentPath = "$.scenes[" + i + "]";
            checkLocalized(result, segmentPath + ".title", segment.title);
            lintSteps(result, segmentPath + ".steps", segment.steps);
        }
        return List.copyOf(result);
    }

    private static void lintSteps(List<Warning> result, String stepsPath,
                                  @Nullable List<DslScene.DslStep> steps) {
        if (steps == null) return;
        // adjacentText counts consecutive text steps since the last non-text, non-idle step.
        // visualSinceText records whether such a step occurred since the previous text.
        // activeEntity marks an item entity that was created and not yet cleared.
        int adjacentText = 0; boolean visualSinceText = false; boolean activeEntity = false;
        int visualSteps = 0;
        // Timing runs as its own pass before the structural pass, so a segment's overlap warnings
        // come before its other warnings.
        lintTextTiming(result, stepsPath, steps);
        for (int i = 0; i < steps.size(); i++) {
            DslScene.DslStep step = steps.get(i); if (step == null) continue;
            String type = step.type == null ? "" : step.type.trim().toLowerCase(Locale.ROOT);
            String stepPath = stepsPath + "[" + i + "]";
            // Idle steps neither break a text run nor count as visual. For example, text, idle,
            // text, idle, text still raises TEXT_WALL on the third text.
            if ("idle".equals(type)) continue;
            if ("text".equals(type)) {
                adjacentText++;
                // Fires on the third and every later consecutive text step, so a run of four texts
                // yields two warnings.
                if (adjacentText >= 3)
                    result.add(new Warning(stepPath, "TEXT_WALL", "Three or more text steps appear without an intervening visual action"));
                // The first text in a segment also gets this warning, because visualSinceText
                // starts false.
                if (!visualSinceText)
                    result.add(new Warning(stepPath, "NAKED_TEXT", "Text is not paired with a preceding visual action"));
                checkLocalized(result, stepPath + ".text", step.text);
                visualSinceText = false;
                continue;
            }
            // shared_text extends the run and consumes the pending visual, but is never itself
            // checked for NAKED_TEXT, TEXT_WALL or localization.
            if ("shared_text".equals(type)) {
                adjacentText++;
                visualSinceText = false;
                continue;
            }
            adjacentText = 0;
            // next_scene resets the text run but is not counted as visual and leaves
            // visualSinceText unchanged, so text right after text across it is still NAKED_TEXT.
            if (!"next_scene".equals(type)) { visualSinceText = true; visualSteps++; }
            if ("create_item_entity".equals(type)) {
                if (activeEntity)
                    result.add(new Warning(stepPath, "ITEM_ENTITY_NOT_CLEARED", "Another item entity is created before the previous demonstration is cleared"));
                // Any motion list whose size is not exactly three, including an empty one, counts
                // as missing.
                if (step.motion == null || step.motion.size() != 3)
                    result.add(new Warning(stepPath + ".motion", "ITEM_MOTION_MISSING", "create_item_entity should provide an explicit motion vector"));
                activeEntity = true;
            } else if ("clear_item_entities".equals(type)) {
                activeEntity = false;
            } else if ("show_controls".equals(type)) {
                if (AiSceneValidator.ingredientStatus(step.item) == AiSceneValidator.IngredientStatus.UNKNOWN_WITHOUT_JEI)
                    result.add(new Warning(stepPath + ".item", "INGREDIENT_UNVERIFIED", "JEI is unavailable, so this non-item ingredient ID could not be verified"));
                // A blank action warns only when looksLikeInteraction finds modifier flags or
                // interaction words nearby.
                if ((step.action == null || step.action.isBlank()) && looksLikeInteraction(steps, i, step))
                    result.add(new Warning(stepPath + ".action", "INTERACTION_ACTION_MISSING", "This control appears to describe player interaction but has no action"));
            }
        }
        // An entity created after the last clear_item_entities, or with no clear at all, is still
        // active here and counts as a leak.
        if (activeEntity) result.add(new Warning(stepsPath, "ITEM_ENTITY_LEAK", "The segment ends without clearing its demonstrated item entities"));
        // visualSteps counts steps that are not text, idle or next_scene. A segment with one such
        // step or none warns, while an empty step list is exempt.
        if (visualSteps <= 1 && !steps.isEmpty()) result.add(new Warning(stepsPath, "LOW_VISUAL_DENSITY", "The segment contains almost no visual actions beyond its initial structure"));
    }

    /**
     * Compares each text annotation's display window with the blocking ticks accumulated since the
     * previous one. Example: a text of duration 60, then idle of 20 and rotate_camera_y of 30,
     * gives 50 blocking ticks, so the next text warns with a shortfall of 10.
     */
    private static void lintTextTiming(List<Warning> result, String stepsPath,
                                       List<DslScene.DslStep> steps) {
        // Advisory heuristic: only durations of steps known to block the
        // timeline count as separation between consecutive annotations.
        int lastTextDuration = 0; long blockingTicksSinceText = 0;
        for (int i = 0; i < steps.size(); i++) {
            DslScene.DslStep step = steps.get(i);
            if (step == null) continue;
            String type = lower(step.type);
            if (isTextInstruction(type)) {
                // The first annotation never warns because lastTextDuration starts at zero. A
                // negative duration is clamped to zero, so it demands no separation.
                if (blockingTicksSinceText < lastTextDuration)
                    result.add(new Warning(stepsPath + "[" + i + "]", "TEXT_OVERLAP_RISK",
                            "Only " + blockingTicksSinceText + " known blocking ticks separate this annotation from the preceding "
                                    + "text, which displays for " + lastTextDuration + " ticks; shortfall "
                                    + (lastTextDuration - blockingTicksSinceText) + " ticks. Add cumulative idle before this "
                                    + "text or confirm intentional overlap/runtime-dependent animation intervals. Text and effect durations do not "
                                    + "themselves advance the timeline."));
                lastTextDuration = Math.max(0, step.durationOrDefault(DEFAULT_TEXT_DURATION));
                // Reset after every annotation, so separation is measured only from the most
                // recent text and not across several annotations.
                blockingTicksSinceText = 0L;
                continue;
            }
            blockingTicksSinceText += blockingTicks(step, type);
        }
    }

    /**
     * Step types not listed here contribute zero, so they never count as separation between
     * annotations.
     */
    private static int blockingTicks(DslScene.DslStep step, String type) {
        return switch (type) {
            // Omitted duration defaults to 20 ticks; negative values count as zero.
            case "idle", "rotate_camera_y" -> Math.max(0, step.durationOrDefault(20));
            // A zoom with a positive scale blocks for at least one tick; otherwise it adds nothing.
            case "zoom_scene" -> step.scale != null && step.scale.floatValue() > 0.0F ? Math.max(1, step.durationOrDefault(20)) : 0;
            // Opening an interface is counted as a single tick.
            case "show_interface" -> 1;
            // click_interface is first converted through InterfaceStepSpecs.fromLegacyClick. A
            // null action, or a RuntimeException while building it, counts as zero ticks, and a
            // valid action blocks at least one tick.
            case "interface_action", "click_interface" -> {
                try {
                    InterfaceStepSpecs.Action action = "click_interface".equals(type)
                            ? InterfaceStepSpecs.fromLegacyClick(step) : InterfaceStepSpecs.action(step);
                    yield action == null ? 0 : Math.max(1, action.duration());
                } catch (RuntimeException invalidAction) { yield 0; }
            }
            default -> 0;
        };
    }

    /**
     * Missing or empty text is TEXT_MISSING. Otherwise, text for which isPlain is true, or a blank
     * exact en_us or zh_cn entry, is LOCALIZATION_INCOMPLETE. Each location gets at most one of
     * these warnings.
     */
    private static void checkLocalized(List<Warning> result, String path, @Nullable LocalizedText text) {
        if (text == null || text.isEmpty()) {
            result.add(new Warning(path, "TEXT_MISSING", "Localized text is missing"));
        } else if (text.isPlain() || isBlank(text.getExact("en_us")) || isBlank(text.getExact("zh_cn"))) {
            result.add(new Warning(path, "LOCALIZATION_INCOMPLETE", "Provide both en_us and zh_cn translations"));
        }
    }

    private static boolean isTextInstruction(String type) {
        return "text".equals(type) || "shared_text".equals(type);
    }

    /**
     * Treats a control as interactive when it requires sneaking or CTRL, or when any step within
     * two positions on either side, the control itself included, has text containing an English or
     * Chinese interaction keyword. Matching is by substring, so "clicked" also matches.
     */
    private static boolean looksLikeInteraction(List<DslScene.DslStep> steps, int controlIndex,
                                                DslScene.DslStep control) {
        if (Boolean.TRUE.equals(control.whileSneaking) || Boolean.TRUE.equals(control.whileCTRL))
            return true;
        // Window bounds are clamped to the list; for a control at index 1 in a 10-step list the
        // window is indices 0 through 3.
        int from = Math.max(0, controlIndex - 2);
        int to = Math.min(steps.size() - 1, controlIndex + 2);
        for (int i = from; i <= to; i++) {
            DslScene.DslStep nearby = steps.get(i);
            if (nearby == null || nearby.text == null) continue;
            // Null translations are dropped and the rest joined with spaces and lowercased, so
            // keywords match case-insensitively across all languages at once.
            String translations = nearby.text.getAllTranslations().values().stream()
                    .filter(value -> value != null)
                    .reduce("", (left, right) -> left + " " + right)
                    .toLowerCase(Locale.ROOT);
            if (translations.contains("click") || translations.contains("right-click")
                    || translations.contains("left-click") || translations.contains("scroll")
                    || translations.contains("sneak") || translations.contains("interact")
                    || translations.contains("点击") || translations.contains("右键")
                    || translations.contains("左键") || translations.contains("滚轮")
                    || translations.contains("潜行") || translations.contains("交互"))
                return true;
        }
        return false;
    }

    private static boolean isBlank(@Nullable String value) { return value == null || value.isBlank(); }
    private static String lower(@Nullable String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
