// Stand-in for the game's ParticleArgument: reads particle options such as "minecraft:flame", "dust{color:[1,0,0],scale:1}",
// "item{item:\"minecraft:stick\"}" or "block{block_state:\"minecraft:stone\"}".
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class ParticleArgument {
    private static final SimpleCommandExceptionType ERROR_UNKNOWN_PARTICLE =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown particle"));
    private static final SimpleCommandExceptionType ERROR_INVALID_OPTIONS =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid particle options"));

    private ParticleArgument() {
    }

    /**
     * Only simple, dust, item and block particles are read here; any other type ends in the error
     * at the end of this method, whereas the game decodes the options of every particle type
     * through that type's codec.
     */
    public static ParticleOptions readParticle(StringReader reader, HolderLookup.Provider registries)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = readId(reader);
        ParticleType<?> type = registries.lookupOrThrow(Registries.PARTICLE_TYPE)
                .get(ResourceKey.create(Registries.PARTICLE_TYPE, id))
                .orElseThrow(() -> error(ERROR_UNKNOWN_PARTICLE, "Unknown particle: " + id, reader, start))
                .value();
        CompoundTag options = reader.canRead() && reader.peek() == '{' ? new TagParser(reader).readStruct() : new CompoundTag();
        if (type instanceof SimpleParticleType simple) {
            return simple;
        }
        if (type == ParticleTypes.DUST) {
            Tag color = options.get("color");
            if (!(color instanceof ListTag list) || list.size() != 3 || !(options.get("scale") instanceof NumericTag scale)) {
                throw error(ERROR_INVALID_OPTIONS, "Dust particles need {color:[r,g,b],scale:s}", reader, start);
            }
            float[] rgb = new float[3];
            for (int i = 0; i < 3; i++) {
                if (!(list.get(i) instanceof NumericTag component)) {
                    throw error(ERROR_INVALID_OPTIONS, "Dust color must be three numbers", reader, start);
                }
                rgb[i] = component.getAsFloat();
            }
            return new DustParticleOptions(new Vector3f(rgb[0], rgb[1], rgb[2]), scale.getAsFloat());
        }
        if (type == ParticleTypes.ITEM) {
            return new ItemParticleOption(ParticleTypes.ITEM,
                    new ItemStack(lookup(registries, Registries.ITEM, options, "item", reader, start)));
        }
        if (type == ParticleTypes.BLOCK) {
            // Uses the block's default state, since only a block id is read; the game decodes
            // block particle options with the block-state codec, so they can carry properties.
            return new BlockParticleOption(ParticleTypes.BLOCK,
                    lookup(registries, Registries.BLOCK, options, "block_state", reader, start).value().defaultBlockState());
        }
        throw error(ERROR_INVALID_OPTIONS, "Options of particle " + id + " cannot be read", reader, start);
    }

    /** The registry entry named by the option's string, such as item:"minecraft:stick". */
    private static <T> Holder<T> lookup(HolderLookup.Provider registries, ResourceKey<Registry<T>> registry,
            CompoundTag options, String key, StringReader reader, int start) throws CommandSyntaxException {
        ResourceLocation name = options.get(key) instanceof StringTag text ? ResourceLocation.tryParse(text.getAsString()) : null;
        if (name == null) throw error(ERROR_INVALID_OPTIONS, "Particle options need {" + key + ":\"id\"}", reader, start);
        return registries.lookupOrThrow(registry).get(ResourceKey.create(registry, name))
                .orElseThrow(() -> error(ERROR_INVALID_OPTIONS, "Unknown " + registry.location().getPath() + ": " + name, reader, start));
    }

    private static ResourceLocation readId(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) {
            reader.setCursor(start);
            throw error(ERROR_UNKNOWN_PARTICLE, "Invalid particle id: " + text, reader, start);
        }
        return id;
    }

    private static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    private static CommandSyntaxException error(SimpleCommandExceptionType type, String message, StringReader reader,
            int cursor) {
        return new CommandSyntaxException(type, new LiteralMessage(message), reader.getString(), cursor);
    }
}
