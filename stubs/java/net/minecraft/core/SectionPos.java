// Stand-in for the game's SectionPos: coordinates of 16x16x16 chunk sections.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4;
    public static final int SECTION_SIZE = 16;
    public static final int SECTION_MASK = 15;

    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static int blockToSectionCoord(int coord) {
        return coord >> SECTION_BITS;
    }

    public static int blockToSectionCoord(double coord) {
        return (int) Math.floor(coord) >> SECTION_BITS;
    }

    public static int sectionRelative(int coord) {
        return coord & SECTION_MASK;
    }

    public static int sectionToBlockCoord(int coord) {
        return coord << SECTION_BITS;
    }

    public static int sectionToBlockCoord(int coord, int offset) {
        return sectionToBlockCoord(coord) + offset;
    }

    public int minBlockX() {
        return sectionToBlockCoord(getX());
    }

    public int minBlockY() {
        return sectionToBlockCoord(getY());
    }

    public int minBlockZ() {
        return sectionToBlockCoord(getZ());
    }
}
