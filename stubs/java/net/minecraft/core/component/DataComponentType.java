// Stand-in for the game's DataComponentType: the key of one kind of item data, with its codec when it is saved.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import org.jetbrains.annotations.Nullable;

public interface DataComponentType<T> {
    @Nullable Codec<T> codec();

    default boolean isTransient() {
        return codec() == null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        private @Nullable Codec<T> codec;

        public Builder<T> persistent(Codec<T> newCodec) {
            this.codec = newCodec;
            return this;
        }

        /**
         * With no codec this stub builds anyway; the game's builder throws without a codec or
         * stream codec.
         */
        public DataComponentType<T> build() {
            Codec<T> built = codec;
            return new DataComponentType<>() {
                @Override
                public @Nullable Codec<T> codec() {
                    return built;
                }

                @Override
                public String toString() {
                    return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
                }
            };
        }
    }
}
