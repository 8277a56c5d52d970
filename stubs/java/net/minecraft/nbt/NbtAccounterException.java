// Stand-in for the game's NbtAccounterException: binary NBT exceeded its size or depth limit.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}
