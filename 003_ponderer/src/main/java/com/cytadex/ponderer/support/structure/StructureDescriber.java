/*
 * Turns a gzip-compressed structure template into a StructureSnapshot. The "size" list becomes the
 * dimensions, and each "blocks" entry is resolved through its "state" index into the "palette" to
 * get a block id and properties. Entries whose palette name is empty or ends in ":air" are
 * dropped, and the rest are sorted by layer and returned as an unmodifiable list, with block
 * entity data kept as SNBT text.
 */
package com.cytadex.ponderer.support.structure;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/** Reads an NBT structure file into its size and the list of its non-air blocks. */
public final class StructureDescriber {
    public record StructureInfo(int sizeX, int sizeY, int sizeZ) {
    }

    /** One block; properties are the block-state values, nbt the block entity's SNBT or null. */
    public record BlockInfo(int x, int y, int z, String id, Map<String, String> properties,
                            @Nullable String nbt) {
    }

    public record StructureSnapshot(StructureInfo info, List<BlockInfo> blocks) {
    }

    private StructureDescriber() {
    }

    /** Reads a compressed structure file; air is left out and blocks come in y, z, x order. */
    public static StructureSnapshot read(InputStream input) throws IOException {
        // The accounter caps the decoded tag data at 64 MiB (64 × 1024 × 1024 = 67,108,864 bytes).
        // A larger file makes the read fail with an exception instead of filling memory.
        CompoundTag root = NbtIo.readCompressed(input, NbtAccounter.create(64L * 1024 * 1024));
        ListTag size = root.getList("size", Tag.TAG_INT);
        // ListTag.getInt gives 0 for a missing index. A file without a size list therefore reads
        // as 0×0×0 instead of failing.
        StructureInfo info = new StructureInfo(size.getInt(0), size.getInt(1), size.getInt(2));
        ListTag palette = root.getList("palette", Tag.TAG_COMPOUND);
        ListTag entries = root.getList("blocks", Tag.TAG_COMPOUND);
        List<BlockInfo> blocks = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            // An index beyond the palette yields an empty compound. Its Name is then "", and the
            // check below skips the entry.
            CompoundTag state = palette.getCompound(entry.getInt("state"));
            String id = state.getString("Name");
            // Only ids ending exactly in ":air" are dropped. "minecraft:air" goes, but
            // "minecraft:cave_air" stays, because it ends in "_air".
            if (id.isEmpty() || id.endsWith(":air")) continue;
            Map<String, String> properties = new LinkedHashMap<>();
            CompoundTag values = state.getCompound("Properties");
            for (String key : values.getAllKeys()) properties.put(key, values.getString(key));
            ListTag pos = entry.getList("pos", Tag.TAG_INT);
            blocks.add(new BlockInfo(pos.getInt(0), pos.getInt(1), pos.getInt(2), id,
                    java.util.Collections.unmodifiableMap(properties), entry.contains("nbt") ? entry.getCompound("nbt").toString() : null));
        }
        // Example: blocks at (1,0,0), (0,1,0) and (0,0,1) come out as (1,0,0), (0,0,1), (0,1,0).
        // Lowest y comes first, then z, then x.
        blocks.sort(Comparator.comparingInt(BlockInfo::y).thenComparingInt(BlockInfo::z)
                .thenComparingInt(BlockInfo::x));
        return new StructureSnapshot(info, List.copyOf(blocks));
    }
}
