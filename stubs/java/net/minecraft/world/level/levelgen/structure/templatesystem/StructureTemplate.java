// Stand-in for the game's StructureTemplate: blocks (with block entity data) and entities read from structure NBT or
// taken from a level, placed into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<StructureEntityInfo> entities = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;
    private String author = "?";

    public Vec3i getSize() {
        return size;
    }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String newAuthor) {
        this.author = newAuthor;
    }

    public List<StructureBlockInfo> blockInfos() {
        return blocks;
    }

    public List<StructureEntityInfo> entityInfos() {
        return entities;
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getRotation(), settings.getRotationPivot());
    }

    public static BlockPos transform(BlockPos pos, Rotation rotation, BlockPos pivot) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> pos;
        };
    }

    public static Vec3 transform(Vec3 pos, Rotation rotation, BlockPos pivot) {
        double x = pos.x;
        double z = pos.z;
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new Vec3(px - pz + z, pos.y, px + pz + 1 - x);
            case CLOCKWISE_90 -> new Vec3(px + pz + 1 - z, pos.y, pz - px + x);
            case CLOCKWISE_180 -> new Vec3(px + px + 1 - x, pos.y, pz + pz + 1 - z);
            default -> pos;
        };
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        Vec3i rotated = getSize(settings.getRotation());
        BlockPos corner = transform(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1), settings.getRotation(), settings.getRotationPivot());
        BlockPos start = transform(BlockPos.ZERO, settings.getRotation(), settings.getRotationPivot());
        BoundingBox box = BoundingBox.fromCorners(start, corner);
        return rotated.getX() == 0 && rotated.getY() == 0 && rotated.getZ() == 0 ? new BoundingBox(origin)
                : box.moved(origin.getX(), origin.getY(), origin.getZ());
    }

    /**
     * Unlike the game's placeInWorld, this stub applies no structure processors, mirroring,
     * palette choice, waterlogging or neighbour shape updates. Each block state is rotated and set
     * directly with the given flags.
     */
    public boolean placeInWorld(Level level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // The game also returns false when a side of the size is below 1 or when there are no
        // blocks and entities are ignored. This stub checks only that both lists are empty.
        if (blocks.isEmpty() && entities.isEmpty()) {
            return false;
        }
        Rotation rotation = settings.getRotation();
        BoundingBox bounds = settings.getBoundingBox();
        for (StructureBlockInfo info : blocks) {
            BlockPos target = transform(info.pos(), rotation, pivot).offset(offset);
            if (bounds != null && !bounds.isInside(target)) {
                continue;
            }
            BlockState state = info.state().rotate(rotation);
            if (level.setBlock(target, state, flags) && info.nbt() != null) {
                BlockEntity blockEntity = level.getBlockEntity(target);
                if (blockEntity != null) {
                    CompoundTag data = info.nbt().copy();
                    data.putInt("x", target.getX());
                    data.putInt("y", target.getY());
                    data.putInt("z", target.getZ());
                    blockEntity.loadWithComponents(data, level.registryAccess());
                }
            }
        }
        if (!settings.isIgnoreEntities()) {
            for (StructureEntityInfo info : entities) {
                BlockPos blockTarget = transform(info.blockPos(), rotation, pivot).offset(offset);
                if (bounds != null && !bounds.isInside(blockTarget)) {
                    continue;
                }
                Vec3 target = transform(info.pos(), rotation, pivot).add(Vec3.atLowerCornerOf(offset));
                CompoundTag data = info.nbt().copy();
                data.remove("UUID");
                ListTag pos = new ListTag();
                pos.add(DoubleTag.valueOf(target.x));
                pos.add(DoubleTag.valueOf(target.y));
                pos.add(DoubleTag.valueOf(target.z));
                data.put("Pos", pos);
                Optional<Entity> entity = EntityType.create(data, level);
                entity.ifPresent(created -> {
                    created.moveTo(target.x, target.y, target.z, rotation.rotate(created.getYRot()), created.getXRot());
                    level.addFreshEntity(created);
                });
            }
        }
        return true;
    }

    /** Takes the blocks (with their block entity data) of the box at pos from the level; entities are not taken. */
    public void fillFromWorld(Level level, BlockPos pos, Vec3i boxSize, boolean withEntities, @Nullable Block toIgnore) {
        if (boxSize.getX() < 1 || boxSize.getY() < 1 || boxSize.getZ() < 1) {
            return;
        }
        blocks.clear();
        entities.clear();
        // Blocks are kept in scan order, whereas the game regroups them by kind. That grouping
        // changes the palette order that save later writes.
        for (BlockPos relative : BlockPos.betweenClosed(BlockPos.ZERO, new BlockPos(boxSize.getX() - 1, boxSize.getY() - 1, boxSize.getZ() - 1))) {
            BlockPos world = pos.offset(relative);
            BlockState state = level.getBlockState(world);
            if (toIgnore == null || !state.is(toIgnore)) {
                BlockEntity blockEntity = level.getBlockEntity(world);
                blocks.add(new StructureBlockInfo(relative.immutable(), state,
                        blockEntity == null ? null : blockEntity.saveWithId(level.registryAccess())));
            }
        }
        size = boxSize;
    }

    /**
     * Only the first entry of "palettes" is kept. The game keeps every palette and picks one at
     * placement.
     */
    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        author = tag.contains("author", Tag.TAG_STRING) ? tag.getString("author") : "?";
        ListTag palette = tag.contains("palettes", Tag.TAG_LIST) ? tag.getList("palettes", Tag.TAG_LIST).getList(0)
                : tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> states = new ArrayList<>(palette.size());
        for (int i = 0; i < palette.size(); i++) {
            states.add(NbtUtils.readBlockState(blockLookup, palette.getCompound(i)));
        }
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompound(i);
            ListTag pos = entry.getList("pos", Tag.TAG_INT);
            int index = entry.getInt("state");
            if (pos.size() != 3 || index < 0 || index >= states.size()) {
                continue;
            }
            CompoundTag nbt = entry.contains("nbt", Tag.TAG_COMPOUND) ? entry.getCompound("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), states.get(index), nbt));
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entry = entityList.getCompound(i);
            ListTag pos = entry.getList("pos", Tag.TAG_DOUBLE);
            ListTag blockPos = entry.getList("blockPos", Tag.TAG_INT);
            if (pos.size() == 3 && blockPos.size() == 3 && entry.contains("nbt", Tag.TAG_COMPOUND)) {
                entities.add(new StructureEntityInfo(new Vec3(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)),
                        new BlockPos(blockPos.getInt(0), blockPos.getInt(1), blockPos.getInt(2)), entry.getCompound("nbt")));
            }
        }
    }

    /**
     * The game adds the current DataVersion to the saved tag, but this stub writes none.
     */
    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) {
                entry.put("nbt", info.nbt().copy());
            }
            blockList.add(entry);
        }
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) {
            paletteTag.add(NbtUtils.writeBlockState(state));
        }
        ListTag entityList = new ListTag();
        for (StructureEntityInfo info : entities) {
            CompoundTag entry = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(DoubleTag.valueOf(info.pos().x));
            pos.add(DoubleTag.valueOf(info.pos().y));
            pos.add(DoubleTag.valueOf(info.pos().z));
            entry.put("pos", pos);
            entry.put("blockPos", intList(info.blockPos().getX(), info.blockPos().getY(), info.blockPos().getZ()));
            entry.put("nbt", info.nbt().copy());
            entityList.add(entry);
        }
        tag.put("blocks", blockList);
        tag.put("palette", paletteTag);
        tag.put("entities", entityList);
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        return tag;
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.valueOf(value));
        }
        return list;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    public record StructureEntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
    }
}
