package com.cytadex.ponderer.features.trigger;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.feedback.WorldFeedback;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Scene triggers on the client: a scene whose document names a trigger area (triggerMode "area", between
 * triggerCoord1 and triggerCoord2) or a trigger structure (triggerMode "structure": the structure standing within
 * triggerStructureRange blocks) shows its hint when the player walks in, as an action-bar hint or, with hintStyle
 * "title", a title. With onlyFirstTime it shows once in a world; hintFrequency "always" keeps it up while inside.
 */
public final class TriggerManager {
    private static final Set<String> TRIGGERED = new HashSet<>();
    /** The scenes whose trigger the player is in, and whether this stay shows their hint. */
    private static final Map<String, Boolean> INSIDE = new HashMap<>();
    /** Trigger structures as last read, by file; read again when the file changes. */
    private static final Map<Path, Structure> STRUCTURES = new HashMap<>();
    private static final int DEFAULT_STRUCTURE_RANGE = 8;

    private record Structure(FileTime modified, StructureTemplate template) {
    }

    private TriggerManager() {
    }

    /** Each client tick while the player walks the world. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.screen != null) {
            return;
        }
        BlockPos pos = mc.player.blockPosition();
        Map<String, Boolean> inside = new HashMap<>();
        for (DslScene scene : RuntimeAccess.scenes()) {
            if (!triggeredAt(scene, mc.level, pos)) {
                continue;
            }
            String key = scene.sceneKey();
            boolean entered = !INSIDE.containsKey(key);
            // Whether this stay shows the hint is settled when the player walks in.
            boolean showing = entered ? !(Boolean.TRUE.equals(scene.onlyFirstTime) && TRIGGERED.contains(key)) : INSIDE.get(key);
            inside.put(key, showing);
            if (showing && (entered || "always".equals(scene.hintFrequency))) {
                show(scene, key, entered);
            }
        }
        // Leaving a trigger clears its hint, so that the next one's shows.
        INSIDE.keySet().stream().filter(key -> !inside.containsKey(key)).forEach(key -> WorldFeedback.clear("trigger:" + key));
        INSIDE.clear();
        INSIDE.putAll(inside);
    }

    private static void show(DslScene scene, String key, boolean entered) {
        TRIGGERED.add(key);
        String title = scene.hintTitleText != null && !scene.hintTitleText.isBlank() && !Boolean.FALSE.equals(scene.hintTitle)
                ? scene.hintTitleText : scene.title != null ? scene.title.resolve() : scene.id;
        MutableComponent message = Component.literal(title);
        if (Boolean.TRUE.equals(scene.hintSubtitle) && scene.hintSubtitleText != null && !scene.hintSubtitleText.isBlank()) {
            message.append(" - " + scene.hintSubtitleText);
        }
        if ("title".equals(scene.hintStyle)) {
            if (entered) {
                WorldFeedback.title(message);
            }
        } else {
            WorldFeedback.hint("trigger:" + key, message, 10, 60);
        }
    }

    private static boolean triggeredAt(DslScene scene, Level level, BlockPos pos) {
        if ("area".equals(scene.triggerMode)) {
            BlockPos first = position(scene.triggerCoord1);
            BlockPos second = position(scene.triggerCoord2);
            return first != null && second != null
                    && between(pos.getX(), first.getX(), second.getX())
                    && between(pos.getY(), first.getY(), second.getY())
                    && between(pos.getZ(), first.getZ(), second.getZ());
        }
        if ("structure".equals(scene.triggerMode) && scene.triggerStructure != null) {
            StructureTemplate template = load(scene.triggerStructure, scene.pack);
            int range = scene.triggerStructureRange != null ? scene.triggerStructureRange : DEFAULT_STRUCTURE_RANGE;
            return template != null && standsNear(template, level, pos, range);
        }
        return false;
    }

    /** Whether the structure's blocks (air aside) stand anywhere in the world with an anchor within range. */
    private static boolean standsNear(StructureTemplate template, Level level, BlockPos pos, int range) {
        List<StructureTemplate.StructureBlockInfo> solid = template.blockInfos().stream()
                .filter(info -> !info.state().isAir()).toList();
        if (solid.isEmpty()) {
            return false;
        }
        StructureTemplate.StructureBlockInfo anchor = solid.get(0);
        for (BlockPos candidate : BlockPos.betweenClosed(pos.offset(-range, -range, -range), pos.offset(range, range, range))) {
            if (level.getBlockState(candidate) != anchor.state()) {
                continue;
            }
            BlockPos origin = candidate.subtract(anchor.pos());
            if (solid.stream().allMatch(info -> level.getBlockState(origin.offset(info.pos())) == info.state())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static StructureTemplate load(String structure, String pack) {
        try {
            Path file = WorkspaceAccess.get().layout().resolveStructurePath(structure, pack);
            if (file == null || !Files.isRegularFile(file)) {
                return null;
            }
            FileTime modified = Files.getLastModifiedTime(file);
            Structure known = STRUCTURES.get(file);
            if (known == null || !known.modified().equals(modified)) {
                StructureTemplate template = new StructureTemplate();
                template.load(BuiltInRegistries.BLOCK.asLookup(), NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
                known = new Structure(modified, template);
                STRUCTURES.put(file, known);
            }
            return known.template();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static BlockPos position(List<Integer> coords) {
        return coords == null || coords.size() != 3 ? null : new BlockPos(coords.get(0), coords.get(1), coords.get(2));
    }

    private static boolean between(int value, int a, int b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    /** A new world shows every triggered scene again. */
    public static void resetSession() {
        TRIGGERED.clear();
        INSIDE.clear();
        STRUCTURES.clear();
    }
}
