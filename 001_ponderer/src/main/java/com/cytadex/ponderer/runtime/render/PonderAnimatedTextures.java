/*
 * Records which animated atlas sprites a cached buffer draws from. The first time track sees a
 * buffer, it wraps the consumer so each quad's UV center is looked up in a 16 by 16 grid of
 * animated sprites. Later calls for the same buffer skip the wrapper and call the atlas with the
 * stored names. The grid and all records are rebuilt whenever the atlas returns a different sprite
 * map instance.
 */
package com.cytadex.ponderer.runtime.render;

import com.cytadex.ponderer.runtime.mixin.TextureAtlasAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1723;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;

public final class PonderAnimatedTextures {

	private static final int GRID_SIZE = 16;

	/**
	 * Weak keys let a buffer's record disappear once nothing else references the buffer.
	 */
	private static final Map<SuperByteBuffer, Set<class_2960>> BUFFERS = new WeakHashMap<>();

	private static Map<class_2960, class_1058> atlasSprites;
	private static final List<List<class_1058>> ANIMATED = new ArrayList<>();

	private PonderAnimatedTextures() {
	}

	public static class_4588 track(SuperByteBuffer buffer, class_4588 consumer) {
		class_1059 atlas = class_310.method_1551().method_1554().method_24153(class_1723.field_21668);
		Map<class_2960, class_1058> sprites = ((TextureAtlasAccessor) atlas).ponderer$getSprites();

		if (sprites != atlasSprites) {
			atlasSprites = sprites;
			BUFFERS.clear();

			ANIMATED.clear();
			for (int i = 0; i < GRID_SIZE * GRID_SIZE; i++) {
				ANIMATED.add(new ArrayList<>());
			}

			for (class_1058 sprite : sprites.values()) {
				// Sprites with fewer than two unique frames are not animated and stay out of the
				// grid; limit(2) stops counting after two.
				if (sprite.method_45851().method_45817().limit(2).count() < 2) {
					continue;
				}

				// A sprite goes into every cell its UV rectangle touches, so a quad lookup only
				// needs the one cell holding its center.
				for (int y = cell(sprite.method_4593()); y <= cell(sprite.method_4575()); y++) {
					for (int x = cell(sprite.method_4594()); x <= cell(sprite.method_4577()); x++) {
						ANIMATED.get(y * GRID_SIZE + x).add(sprite);
					}
				}
			}
		}

		Set<class_2960> used = BUFFERS.get(buffer);

		if (used != null) {
			used.forEach(atlas::method_4608);
			return consumer;
		}

		used = new HashSet<>();
		BUFFERS.put(buffer, used);
		return new TrackingConsumer(consumer, atlas, used);
	}

	/**
	 * Maps a UV coordinate to a grid index: 0.53 gives 8, while 1.0 gives 16, which is clamped to
	 * 15.
	 */
	private static int cell(float uv) {
		return Math.clamp((int) (uv * GRID_SIZE), 0, GRID_SIZE - 1);
	}

	private static final class TrackingConsumer implements class_4588 {

		private final class_4588 target;
		private final class_1059 atlas;
		private final Set<class_2960> used;

		private int vertices;
		private float sumU;
		private float sumV;

		private TrackingConsumer(class_4588 target, class_1059 atlas, Set<class_2960> used) {
			this.target = target;
			this.atlas = atlas;
			this.used = used;
		}

		@Override
		public class_4588 method_22912(float x, float y, float z) {
			target.method_22912(x, y, z);
			return this;
		}

		@Override
		public class_4588 method_1336(int red, int green, int blue, int alpha) {
			target.method_1336(red, green, blue, alpha);
			return this;
		}

		@Override
		public class_4588 method_22913(float u, float v) {
			target.method_22913(u, v);

			sumU += u;
			sumV += v;

			// The lookup runs only on every fourth UV call. For example, corners at u 0.1, 0.1,
			// 0.2 and 0.2 give a center of 0.15, which is column 2.
			if (++vertices != 4) {
				return this;
			}

			float centerU = sumU / 4;
			float centerV = sumV / 4;

			for (class_1058 sprite : ANIMATED.get(cell(centerV) * GRID_SIZE + cell(centerU))) {
				// Bounds are strict, so a center lying exactly on a sprite edge does not match it;
				// the first sprite containing the center wins.
				if (centerU <= sprite.method_4594() || centerU >= sprite.method_4577()
						|| centerV <= sprite.method_4593() || centerV >= sprite.method_4575()) {
					continue;
				}

				// The set keeps each name once per buffer, so the atlas is called only on the
				// first hit.
				if (used.add(sprite.method_45851().method_45816())) {
					atlas.method_4608(sprite.method_45851().method_45816());
				}
				break;
			}

			vertices = 0;
			sumU = 0;
			sumV = 0;
			return this;
		}

		@Override
		public class_4588 method_60796(int u, int v) {
			target.method_60796(u, v);
			return this;
		}

		@Override
		public class_4588 method_22921(int u, int v) {
			target.method_22921(u, v);
			return this;
		}

		@Override
		public class_4588 method_22914(float x, float y, float z) {
			target.method_22914(x, y, z);
			return this;
		}
	}
}
