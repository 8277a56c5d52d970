/*
 * Builds an InterfaceDescriptor for a step, either from its schema-2 interfaceSpec, which wins
 * when present, or from the older flat fields. In that case interfaceSource picks the target:
 * held_item gives an item target, ui_id a menu target, and block or any other value a block target
 * with a hit.
 */
package com.cytadex.ponderer.scene.interfaces;

import com.cytadex.ponderer.scene.DslScene;

import java.util.List;
import java.util.Locale;

public final class LegacyInterfaceMigrator {
    private LegacyInterfaceMigrator() {
    }

    public static InterfaceDescriptor fromStep(DslScene.DslStep step) {
        if (step.interfaceSpec != null) {
            return InterfaceDescriptorJson.parse(step.interfaceSpec);
        }
        InterfaceDescriptor d = new InterfaceDescriptor();
        // A missing source means block; the value is trimmed and lowercased before matching.
        String source = step.interfaceSource == null ? "block" : step.interfaceSource.trim().toLowerCase(Locale.ROOT);
        // NBT is used unless enableNbt is explicitly false.
        boolean nbtEnabled = !Boolean.FALSE.equals(step.enableNbt);
        switch (source) {
            case "held_item" -> {
                d.origin = "legacy:held_item";
                d.targetKind = InterfaceDescriptor.TargetKind.ITEM;
                d.itemMode = InterfaceDescriptor.ItemMode.AUTO;
                if (step.item != null && !step.item.isBlank()) {
                    d.item = new InterfaceDescriptor.ItemSpec(step.item.trim(), 1, null, nbtEnabled ? blankToNull(step.nbt) : null);
                }
                d.player.sneaking = Boolean.TRUE.equals(step.whileSneaking);
            }
            case "ui_id" -> {
                d.origin = "legacy:ui_id";
                d.targetKind = InterfaceDescriptor.TargetKind.MENU;
                d.menuType = blankToNull(step.uiId);
            }
            default -> {
                // An unknown source still builds a block target but records the raw source in
                // origin, e.g. "chest" gives legacy:chest.
                d.origin = "block".equals(source) ? "legacy:block" : "legacy:" + source;
                d.targetKind = InterfaceDescriptor.TargetKind.BLOCK;
                d.block = blankToNull(step.block);
                if (step.blockProperties != null) d.blockProperties.putAll(step.blockProperties);
                d.nbt = nbtEnabled ? blankToNull(step.nbt) : null;
                // The face defaults to up and is lowercased, and the point becomes null unless it
                // has three non-null values.
                d.hit = new InterfaceDescriptor.Hit(
                        step.direction == null || step.direction.isBlank() ? "up" : step.direction.trim().toLowerCase(Locale.ROOT),
                        point(step.point),
                        Boolean.TRUE.equals(step.whileSneaking));
            }
        }
        return d;
    }

    private static double[] point(List<Double> raw) {
        if (raw == null || raw.size() < 3 || raw.get(0) == null || raw.get(1) == null || raw.get(2) == null) return null;
        return new double[]{raw.get(0), raw.get(1), raw.get(2)};
    }

    private static String blankToNull(String value) {
        // Unlike the JSON parsers, this keeps non-blank values untrimmed.
        return value == null || value.isBlank() ? null : value;
    }
}
