// Stand-in for the game's StructureTemplatePool (the game is not served): a jigsaw pool of weighted elements as its
// data pack defines it; the codec keeps the definition as read (each element names its template under "location").
package net.minecraft.world.level.levelgen.structure.pools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public class StructureTemplatePool {
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<StructureTemplatePool> parse(DynamicOps<T> ops, T input) {
            JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
            return json.isJsonObject() ? DataResult.success(new StructureTemplatePool(json.getAsJsonObject()))
                    : DataResult.error(() -> "Not a template pool: " + json);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, StructureTemplatePool value) {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, value.definition));
        }
    };

    private final JsonObject definition;

    public StructureTemplatePool(JsonObject definition) {
        this.definition = definition.deepCopy();
    }
}
