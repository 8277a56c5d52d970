/*
 * Checks a generated DslScene against the run's structures and the game registries and collects
 * every problem as an Issue with a path, instead of stopping at the first one. validate checks the
 * scene-level fields, then each segment and step, and tracks which structure each step shows so
 * block positions are checked against that structure's size. resolve turns a structure reference
 * into an index, and both checkStructure and bounds use it. ingredientStatus consults the item
 * registry and, when JEI is available, JEI's extra ingredients.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.compat.jei.JeiCompat;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneStepTypes;
import com.cytadex.ponderer.scene.step.SceneStepCatalog;
import com.cytadex.ponderer.support.structure.StructureDescriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Errors that make a scene document unusable: missing identity, segments or steps, unknown step
 * types, structures the run does not have, positions outside the structure and unknown registry
 * ids. Weak but usable design is the quality linter's part.
 */
public final class AiSceneValidator {
    /** path is a JSONPath-like location such as $.scenes[0].steps[2].blockPos. */
    public record Issue(String path, String message) {
    }

    /** How an ingredient id is known: an item, another JEI ingredient, or not at all. */
    public enum IngredientStatus {
        /**
         * UNKNOWN_WITHOUT_JEI is a well-formed id that is not an item while JEI is absent. Step
         * items with this status pass checkRegistryIds, but scene items must be ITEM.
         */
        ITEM, JEI_INGREDIENT, UNKNOWN, UNKNOWN_WITHOUT_JEI
    }

    /** Steps whose blockPos/blockPos2 address blocks of the structure shown. */
    private static final Set<String> BLOCK_TARGETS = Set.of("set_block", "replace_blocks", "destroy_block",
            "hide_section", "show_section_and_merge", "toggle_redstone_power", "modify_block_entity_nbt",
            "highlight_section", "indicate_redstone", "indicate_success");

    private AiSceneValidator() {
    }

    /** A blank id has no status to report and counts as UNKNOWN. */
    public static IngredientStatus ingredientStatus(@Nullable String id) {
        // The id is trimmed before parsing. An id that does not parse is UNKNOWN whether or not
        // JEI is present.
        ResourceLocation location = id == null ? null : ResourceLocation.tryParse(id.trim());
        if (location != null && BuiltInRegistries.ITEM.containsKey(location)) return IngredientStatus.ITEM;
        if (location == null || !JeiCompat.isAvailable()) {
            return location == null ? IngredientStatus.UNKNOWN : IngredientStatus.UNKNOWN_WITHOUT_JEI;
        }
        // Linear scan that compares the first element of each JEI entry with the full namespaced
        // id.
        for (String[] entry : JeiCompat.getAllExtraIngredientEntries()) {
            if (entry[0].equals(location.toString())) return IngredientStatus.JEI_INGREDIENT;
        }
        return IngredientStatus.UNKNOWN;
    }

    /**
     * structures and structureNames are the run's structures, in the same order; a structure
     * reference is one of the names or a 1-based index into the scene's own structure pool.
     */
    public static List<Issue> validate(DslScene scene, List<StructureDescriber.StructureInfo> structures,
                                       List<String> structureNames) {
        List<Issue> issues = new ArrayList<>();
        if (scene.id == null || scene.id.isBlank()) {
            issues.add(new Issue("$.id", "id is required"));
        } else if (ResourceLocation.tryParse(scene.id.contains(":") ? scene.id : "ponderer:" + scene.id) == null) {
            issues.add(new Issue("$.id", "id must be a lowercase resource location"));
        }
        if (scene.items == null || scene.items.isEmpty()) {
            issues.add(new Issue("$.items", "the scene must be bound to an item"));
        } else {
            for (int i = 0; i < scene.items.size(); i++) {
                String item = scene.items.get(i);
                // Entries starting with "#" are accepted without a lookup; a null entry is
                // reported.
                if (item == null || !item.startsWith("#") && ingredientStatus(item) != IngredientStatus.ITEM) {
                    issues.add(new Issue("$.items[" + i + "]", "unknown item: " + item));
                }
            }
        }
        checkStructure(issues, "$.structure", scene.structure, scene, structureNames);
        if (scene.scenes == null || scene.scenes.isEmpty()) {
            issues.add(new Issue("$.scenes", "at least one segment is required"));
            // Without segments there is nothing more to check, so step checks are skipped.
            return issues;
        }
        for (int s = 0; s < scene.scenes.size(); s++) {
            DslScene.SceneSegment segment = scene.scenes.get(s);
            String segmentPath = "$.scenes[" + s + "]";
            if (segment == null || segment.steps == null || segment.steps.isEmpty()) {
                issues.add(new Issue(segmentPath + ".steps", "a segment needs at least one step"));
                // An empty segment skips its structure check as well.
                continue;
            }
            checkStructure(issues, segmentPath + ".structure", segment.structure, scene, structureNames);
            // The shown structure is the segment's, else the scene's, else the run's first
            // structure. It is reset for each segment.
            String shown = segment.structure != null ? segment.structure : scene.structure;
            if (shown == null && !structureNames.isEmpty()) shown = structureNames.get(0);
            for (int i = 0; i < segment.steps.size(); i++) {
                DslScene.DslStep step = segment.steps.get(i);
                String path = segmentPath + ".steps[" + i + "]";
                if (step == null || step.type == null || step.type.isBlank()) {
                    issues.add(new Issue(path + ".type", "step type is required"));
                    continue;
                }
                String type = step.type.trim();
                // A type is known if either the step catalog or the built-in type set has it;
                // unknown types skip all further checks.
                if (SceneStepCatalog.get(type) == null && !SceneStepTypes.BUILTIN.contains(type)) {
                    issues.add(new Issue(path + ".type", "unknown step type: " + type));
                    continue;
                }
                // A missing duration is allowed; only negative values are reported.
                if (step.duration != null && step.duration < 0) {
                    issues.add(new Issue(path + ".duration", "duration must be non-negative"));
                }
                if ("show_structure".equals(type) || "show_extra_structure".equals(type)) {
                    checkStructure(issues, path + ".structure", step.structure, scene, structureNames);
                    // show_structure changes the shown structure for the following steps of the
                    // segment; show_extra_structure is checked but does not change it.
                    if ("show_structure".equals(type) && step.structure != null) shown = step.structure;
                }
                // If the shown structure cannot be resolved, bounds is null and the position
                // checks are skipped.
                StructureDescriber.StructureInfo bounds = bounds(shown, scene, structures, structureNames);
                if (bounds != null && BLOCK_TARGETS.contains(type)) {
                    checkInside(issues, path + ".blockPos", step.blockPos, bounds);
                    checkInside(issues, path + ".blockPos2", step.blockPos2, bounds);
                }
                checkRegistryIds(issues, path, type, step);
            }
        }
        return issues;
    }

    private static void checkStructure(List<Issue> issues, String path, @Nullable String reference,
                                       DslScene scene, List<String> structureNames) {
        // With no run structure names there is nothing to compare against, so any reference
        // passes.
        if (reference == null || reference.isBlank() || structureNames.isEmpty()) return;
        if (resolve(reference, scene, structureNames) < 0) {
            issues.add(new Issue(path, "unknown structure " + reference + "; use one of " + structureNames));
        }
    }

    /** The index of the referenced structure among structureNames, or -1. */
    private static int resolve(String reference, DslScene scene, List<String> structureNames) {
        String name = reference.trim();
        // An all-digit reference is a 1-based index into the scene's structure pool: with
        // structures ["a", "b"], "2" becomes "b" and "3" fails. When the scene has no pool, the
        // digits are matched as a name.
        if (name.matches("\\d+") && scene.structures != null) {
            int index = Integer.parseInt(name);
            if (index < 1 || index > scene.structures.size()) return -1;
            name = scene.structures.get(index - 1);
        }
        for (int i = 0; i < structureNames.size(); i++) {
            String known = structureNames.get(i);
            // Matching ignores case, and a bare name also matches its "ponderer:" form, so "tower"
            // finds "ponderer:tower".
            if (known.equalsIgnoreCase(name) || known.equalsIgnoreCase("ponderer:" + name)) return i;
        }
        return -1;
    }

    @Nullable
    private static StructureDescriber.StructureInfo bounds(@Nullable String shown, DslScene scene,
                                                          List<StructureDescriber.StructureInfo> structures,
                                                          List<String> structureNames) {
        if (shown == null) return null;
        int index = resolve(shown, scene, structureNames);
        // An index with no matching StructureInfo gives null instead of failing.
        return index < 0 || index >= structures.size() ? null : structures.get(index);
    }

    private static void checkInside(List<Issue> issues, String path, @Nullable List<Integer> pos,
                                    StructureDescriber.StructureInfo bounds) {
        if (pos == null) return;
        // A position that is not exactly three non-null numbers is reported as malformed and not
        // range-checked.
        if (pos.size() != 3 || pos.contains(null)) {
            issues.add(new Issue(path, "a block position is [x, y, z]"));
        } else if (pos.get(0) < 0 || pos.get(1) < 0 || pos.get(2) < 0 || pos.get(0) >= bounds.sizeX()
                || pos.get(1) >= bounds.sizeY() || pos.get(2) >= bounds.sizeZ()) {
            issues.add(new Issue(path, "position " + pos + " is outside the structure of size ["
                    + bounds.sizeX() + ", " + bounds.sizeY() + ", " + bounds.sizeZ() + "]"));
        }
    }

    private static void checkRegistryIds(List<Issue> issues, String path, String type, DslScene.DslStep step) {
        // Block ids are checked only for set_block and replace_blocks. An id that does not parse
        // is reported the same way as one the registry lacks.
        if (step.block != null && ("set_block".equals(type) || "replace_blocks".equals(type))) {
            ResourceLocation id = ResourceLocation.tryParse(step.block);
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                issues.add(new Issue(path + ".block", "unknown block: " + step.block));
            }
        }
        if (step.entity != null && "create_entity".equals(type)) {
            ResourceLocation id = ResourceLocation.tryParse(step.entity);
            if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                issues.add(new Issue(path + ".entity", "unknown entity: " + step.entity));
            }
        }
        // Only UNKNOWN is reported, so JEI ingredients and ids that cannot be checked without JEI
        // pass.
        if (step.item != null && ("create_item_entity".equals(type) || "show_controls".equals(type))
                && ingredientStatus(step.item) == IngredientStatus.UNKNOWN) {
            issues.add(new Issue(path + ".item", "unknown ingredient: " + step.item));
        }
    }
}
