// Stand-in for the game's Structure (the game is not served): a world-generation structure as its data pack defines
// it. The codec keeps the definition as read (a jigsaw structure names its start pool under "start_pool").
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public class Structure {
    public static final Codec<Structure> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Structure> parse(DynamicOps<T> ops, T input) {
            JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
            return json.isJsonObject() ? DataResult.success(new Structure(json.getAsJsonObject()))
                    : DataResult.error(() -> "Not a structure: " + json);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Structure value) {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, value.definition));
        }
    };

    private final JsonObject definition;

    public Structure(JsonObject definition) {
        this.definition = definition.deepCopy();
    }
}
