/*
 * Maps an item stack to the keys of every loaded scene bound to it, in the order
 * RuntimeAccess.scenes() yields them, through a static-only helper.
 */
package com.cytadex.ponderer.features.projector;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.runtime.api.SceneItemBindings;
import com.cytadex.ponderer.scene.DslScene;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ProjectorSceneResolver {

    private ProjectorSceneResolver() {
    }

    public static List<String> sceneKeysFor(class_1799 stack) {
        // Null, empty or class_1802.field_8162 stacks match nothing and return an empty list.
        if (stack == null || stack.method_7960() || stack.method_31574(class_1802.field_8162)) {
            return List.of();
        }

        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        // The id is only checked for null; matching goes through SceneItemBindings.matchesWithNbt
        // with the full stack.
        if (itemId == null) {
            return List.of();
        }

        // LinkedHashSet drops duplicate keys while keeping first-seen order; the result is then
        // copied into a mutable ArrayList.
        Set<String> result = new LinkedHashSet<>();
        for (DslScene scene : RuntimeAccess.scenes()) {
            if (scene == null || scene.id == null) {
                continue;
            }
            if (SceneItemBindings.matchesWithNbt(scene, stack)) {
                result.add(scene.sceneKey());
            }
        }
        return new ArrayList<>(result);
    }
}
