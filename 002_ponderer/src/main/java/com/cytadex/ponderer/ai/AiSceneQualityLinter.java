/*
 * Checks an authored scene for quality problems that do not make it invalid, and returns warnings
 * tagged with a JSONPath-style location such as $.scenes[1].steps[4].text. lint checks the scene
 * title and each segment title, then hands each segment's step list to lintSteps. lintSteps first
 * runs a timing pass, which sums the blocking ticks from blockingTicks between text steps. It then
 * makes one pass that tracks text runs, whether visual content came before text, and whether an
 * item entity is still shown. Warning maps each code to a priority and a fixed suggestion. The
 * scene itself is only read.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.interfaces.model.InterfaceStepSpecs;
import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ponder.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public final class AiSceneQualityLinter {

    /**
     * The code drives both switches below, so a new code gets normal priority and the generic
     * suggestion unless it is added to each switch.
     */
    public record Warning(String path, String code, String message) {
        public String priority() {
            return switch (code) {
                case "TEXT_OVERLAP_RISK", "TEXT_MISSING", "ITEM_ENTITY_LEAK" -> "high";
                default -> "normal";
            };
        }

        public String suggestion() {
            return switch (code) {
                case "TEXT_OVERLAP_RISK" -> "Accumulate enough idle or known blocking action time between annotations; non-blocking durations are not waits. Retain overlap only when deliberate or explained by runtime animation intervals.";
                case "TEXT_WALL", "NAKED_TEXT", "LOW_VISUAL_DENSITY" ->
                        "Pair explanations with relevant visual demonstrations within the authorized scope.";
                case "TEXT_MISSING", "LOCALIZATION_INCOMPLETE" -> "Provide readable en_us and zh_cn text within the authorized scope.";
                case "ITEM_ENTITY_NOT_CLEARED", "ITEM_ENTITY_LEAK" -> "Clear demonstrated item entities after allowing observation time.";
                case "ITEM_MOTION_MISSING" -> "Provide an explicit item motion vector, including [0,0,0] for a stationary item.";
                case "INGREDIENT_UNVERIFIED" -> "Verify the ingredient through available runtime evidence; do not invent an ID.";
                case "INTERACTION_ACTION_MISSING" -> "Set the intended player click action; omit it only for machine input/output indicators.";
                default -> "Review the warning and repair it when relevant and within scope.";
            };
        }
    }

    private AiSceneQualityLinter() {
    }

    /**
     * A null scene or a null segment list yields no warnings at all. A null segment is skipped,
     * but the index still advances, so later paths keep matching list positions.
     */
    public static List<Warning> lint(@Nullable DslScene scene) {
        if (scene == null || scene.scenes == null) return List.of();
        List<Warning> out = new ArrayList<>();
        checkLocalized(out, "$.title", scene.title);
        for (int i = 0; i < scene.scenes.size(); i++) {
            DslScene.SceneSegment segment = scene.scenes.get(i);
            if (segment == null) continue;
            String segmentPath = "$.scenes[" + i + "]";
            checkLocalized(out, segmentPath + ".title", segment.title);
            lintSteps(out, segmentPath + ".steps", segment.steps);
        }
        // The returned list is unmodifiable.
        return List.copyOf(out);
    }

    /**
     * consecutiveText counts text and shared_text steps since the last non-idle visual step.
     * contentSinceText records whether a visual step has occurred since the last text.
     * activeItemEntity tracks an uncleared create_item_entity. contentSteps counts visual steps
     * for the density check.
     */
    private static void lintSteps(List<Warning> out, String path, @Nullable List<DslScene.DslStep> steps) {
        if (steps == null) return;
        int consecutiveText = 0;
        boolean contentSinceText = false;
        boolean activeItemEntity = false;
        int contentSteps = 0;

        // The timing pass runs first, so a segment's TEXT_OVERLAP_RISK warnings come before its
        // other warnings in the output.
        lintTextTiming(out, path, steps);

        for (int i = 0; i < steps.size(); i++) {
            DslScene.DslStep step = steps.get(i);
            if (step == null) continue;
            String type = step.type == null ? "" : step.type.trim().toLowerCase(Locale.ROOT);
            String stepPath = path + "[" + i + "]";
            // Idle neither breaks a text run nor counts as visual content, so text, idle, text is
            // still a run of two.
            if ("idle".equals(type)) {
                continue;
            }
            if ("text".equals(type)) {
                consecutiveText++;
                // With text, text, text, text, the third and fourth steps each get a TEXT_WALL
                // warning. Every further text step in the run warns again.
                if (consecutiveText >= 3) {
                    out.add(new Warning(stepPath, "TEXT_WALL", "Three or more text steps appear without an intervening visual action"));
                }
                // A text step that opens a segment, or that directly follows another text step,
                // has no visual action before it and is flagged.
                if (!contentSinceText) {
                    out.add(new Warning(stepPath, "NAKED_TEXT", "Text is not paired with a preceding visual action"));
                }
                checkLocalized(out, stepPath + ".text", step.text);
                contentSinceText = false;
                continue;
            }
            // shared_text extends the run and consumes the visual pairing, but it gets no
            // NAKED_TEXT or localization check of its own.
            if ("shared_text".equals(type)) {
                consecutiveText++;
                contentSinceText = false;
                continue;
            }

            // Every other type, including next_scene and unrecognised types, ends the text run.
            consecutiveText = 0;
            // next_scene ends a run but is not counted as visual content, so it cannot pair with
            // the following text.
            if (!"next_scene".equals(type)) {
                contentSinceText = true;
                contentSteps++;
            }
            if ("create_item_entity".equals(type)) {
                if (activeItemEntity) {
                    out.add(new Warning(stepPath, "ITEM_ENTITY_NOT_CLEARED", "Another item entity is created before the previous demonstration is cleared"));
                }
                // The vector must have exactly three components, so a null list or one of any
                // other length warns. A stationary item still needs three zeros.
                if (step.motion == null || step.motion.size() != 3) {
                    out.add(new Warning(stepPath + ".motion", "ITEM_MOTION_MISSING", "create_item_entity should provide an explicit motion vector"));
                }
                activeItemEntity = true;
            } else if ("clear_item_entities".equals(type)) {
                activeItemEntity = false;
            } else if ("show_controls".equals(type)) {
                // Only the UNKNOWN_WITHOUT_JEI status raises this warning. Other statuses pass
                // silently here.
                if (AiSceneValidator.ingredientStatus(step.item)
                        == AiSceneValidator.IngredientStatus.UNKNOWN_WITHOUT_JEI) {
                    out.add(new Warning(stepPath + ".item", "INGREDIENT_UNVERIFIED",
                            "JEI is unavailable, so this non-item ingredient ID could not be verified"));
                }
                // A blank action warns only when looksLikeInteraction finds interaction hints. A
                // blank action without such hints is accepted as a machine input/output indicator.
                if ((step.action == null || step.action.isBlank())
                        && looksLikeInteraction(steps, i, step)) {
                    out.add(new Warning(stepPath + ".action", "INTERACTION_ACTION_MISSING",
                            "This control appears to describe player interaction but has no action"));
                }
            }
        }
        // An entity created after the last clear_item_entities is still active when the segment
        // ends.
        if (activeItemEntity) {
            out.add(new Warning(path, "ITEM_ENTITY_LEAK", "The segment ends without clearing its demonstrated item entities"));
        }
        // Three text steps plus one create_item_entity give contentSteps 1 and warn, and so does a
        // list of only idle steps. An empty step list never warns.
        if (contentSteps <= 1 && !steps.isEmpty()) {
            out.add(new Warning(path, "LOW_VISUAL_DENSITY", "The segment contains almost no visual actions beyond its initial structure"));
        }
    }

    /** Validate only deterministic fixed timings; runtime event durations are deliberately left opaque. */
    private static void lintTextTiming(List<Warning> out, String path, List<DslScene.DslStep> steps) {
        // textDuration is the display time of the latest text step, and elapsed holds the blocking
        // ticks since that step. Both start at 0, so the first text step can never warn.
        int textDuration = 0;
        long elapsed = 0;
        for (int index = 0; index < steps.size(); index++) {
            DslScene.DslStep step = steps.get(index);
            if (step == null) continue;
            String type = lower(step.type);
            if ("text".equals(type) || "shared_text".equals(type)) {
                // For example, text with duration 60, then idle 20, then rotate_camera_y with its
                // default 20, then text: elapsed is 40, which is below 60, so the warning reports
                // a shortfall of 20.
                if (elapsed < textDuration) {
                    out.add(new Warning(path + "[" + index + "]", "TEXT_OVERLAP_RISK",
                            "Only " + elapsed + " known blocking ticks separate this annotation from the preceding text, which displays for "
                                    + textDuration + " ticks; shortfall " + (textDuration - elapsed)
                                    + " ticks. Add cumulative idle before this text or confirm intentional overlap/runtime-dependent animation intervals. Text and effect durations do not themselves advance the timeline."));
                }
                // A missing duration counts as 60 ticks and a negative one as 0. Each new text
                // resets the window, so only the gap since the nearest preceding text is checked.
                textDuration = Math.max(0, step.durationOrDefault(60));
                elapsed = 0;
                continue;
            }
            // Only non-text steps advance elapsed. The duration of a text step sets the display
            // window but adds nothing to the gap.
            elapsed += blockingTicks(step, type);
        }
    }

    /**
     * idle and rotate_camera_y block for their duration, 20 by default, with negatives counted as
     * 0. zoom_scene blocks only with a positive scale, for at least 1 tick. show_interface blocks
     * for 1 tick. An interface action blocks for at least 1 tick, but for 0 when no spec is
     * returned or building it throws. Any other type blocks for 0.
     */
    private static int blockingTicks(DslScene.DslStep step, String type) {
        return switch (type) {
            case "idle", "rotate_camera_y" -> Math.max(0, step.durationOrDefault(20));
            case "zoom_scene" -> step.scale != null && step.scale.floatValue() > 0.0F
                    ? Math.max(1, step.durationOrDefault(20)) : 0;
            case "show_interface" -> 1;
            case "interface_action", "click_interface" -> {
                try {
                    InterfaceStepSpecs.Action action = "click_interface".equals(type)
                            ? InterfaceStepSpecs.fromLegacyClick(step) : InterfaceStepSpecs.action(step);
                    yield action == null ? 0 : Math.max(1, action.duration());
                } catch (RuntimeException invalid) {
                    yield 0;
                }
            }
            default -> 0;
        };
    }

    /**
     * A missing or empty value reports TEXT_MISSING and returns early, so a path never gets both
     * codes. Otherwise plain text, or a blank en_us or zh_cn entry, reports incomplete
     * localization.
     */
    private static void checkLocalized(List<Warning> out, String path, @Nullable LocalizedText localized) {
        if (localized == null || localized.isEmpty()) {
            out.add(new Warning(path, "TEXT_MISSING", "Localized text is missing"));
            return;
        }
        if (localized.isPlain() || isBlank(localized.getExact("en_us")) || isBlank(localized.getExact("zh_cn"))) {
            out.add(new Warning(path, "LOCALIZATION_INCOMPLETE", "Provide both en_us and zh_cn translations"));
        }
    }

    /**
     * A true sneaking or CTRL flag decides the question at once. Otherwise the method joins all
     * translations of each step within two places of index, including the step itself, lowercases
     * them, and searches for a fixed set of English and Chinese interaction keywords.
     */
    private static boolean looksLikeInteraction(List<DslScene.DslStep> steps, int index, DslScene.DslStep step) {
        if (Boolean.TRUE.equals(step.whileSneaking) || Boolean.TRUE.equals(step.whileCTRL)) return true;
        int from = Math.max(0, index - 2);
        // Both bounds are clamped. At index 0 of a 10-step list only steps 0 to 2 are scanned, and
        // at index 9 only steps 7 to 9.
        int to = Math.min(steps.size() - 1, index + 2);
        for (int i = from; i <= to; i++) {
            DslScene.DslStep neighbor = steps.get(i);
            if (neighbor == null || neighbor.text == null) continue;
            String combined = neighbor.text.getAllTranslations().values().stream()
                    .filter(value -> value != null)
                    .reduce("", (left, right) -> left + " " + right)
                    .toLowerCase(Locale.ROOT);
            if (combined.contains("click") || combined.contains("right-click") || combined.contains("left-click")
                    || combined.contains("scroll") || combined.contains("sneak") || combined.contains("interact")
                    || combined.contains("点击") || combined.contains("右键") || combined.contains("左键")
                    || combined.contains("滚轮") || combined.contains("潜行") || combined.contains("交互")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBlank(@Nullable String value) {
        return value == null || value.isBlank();
    }

    private static String lower(@Nullable String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
