// Stand-in for the game's MappedRegistry: a registry filled at registration, keeping ids, holders and tags in maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    // Not in the game: lets a registry fill itself lazily before its first read.
    protected void beforeRead() {
    }

    /**
     * Unlike the game's registry, which rejects registration once it is frozen, this stub has no
     * frozen state and accepts new entries at any time.
     */
    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byKey.containsKey(entryKey)) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        toId.put(value, byId.size());
        byId.add(holder);
        byKey.put(entryKey, holder);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public boolean isEmpty() {
        return byKey.isEmpty();
    }

    @Override
    public @Nullable ResourceLocation getKey(T value) {
        beforeRead();
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        beforeRead();
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        beforeRead();
        Integer id = value == null ? null : toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public @Nullable T byId(int id) {
        beforeRead();
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public @Nullable T get(@Nullable ResourceKey<T> entryKey) {
        beforeRead();
        Holder.Reference<T> holder = entryKey == null ? null : byKey.get(entryKey);
        return holder == null ? null : holder.value();
    }

    @Override
    public @Nullable T get(@Nullable ResourceLocation id) {
        beforeRead();
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        beforeRead();
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        beforeRead();
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        beforeRead();
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        byKey.forEach((k, holder) -> entries.put(k, holder.value()));
        return Collections.unmodifiableSet(entries.entrySet());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        beforeRead();
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        beforeRead();
        return byKey.containsKey(entryKey);
    }

    @Override
    public int size() {
        beforeRead();
        return byKey.size();
    }

    @Override
    public Iterator<T> iterator() {
        beforeRead();
        return byId.stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        beforeRead();
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        beforeRead();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        beforeRead();
        return new ArrayList<>(byId).stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        beforeRead();
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        beforeRead();
        return new ArrayList<>(tags.keySet()).stream();
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> tagsByHolder = new IdentityHashMap<>();
        newTags.forEach((tag, holders) -> {
            for (Holder<T> holder : holders) {
                // The game rejects a holder that is not a Reference to this registry by throwing;
                // here such a holder is skipped when per-holder tags are bound, yet still goes
                // into the tag's named set below.
                if (holder instanceof Holder.Reference<T> reference) {
                    tagsByHolder.computeIfAbsent(reference, h -> new ArrayList<>()).add(tag);
                }
            }
        });
        for (Holder.Reference<T> holder : byId) {
            holder.bindTags(Set.copyOf(tagsByHolder.getOrDefault(holder, List.of())));
        }
        tags.clear();
        newTags.forEach((tag, holders) -> {
            HolderSet.Named<T> named = new HolderSet.Named<>(tag);
            named.bind(holders);
            tags.put(tag, named);
        });
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
                return getHolder(entryKey);
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return getTag(tag);
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return holders();
            }

            @Override
            public Stream<HolderSet.Named<T>> listTags() {
                return new ArrayList<>(tags.values()).stream();
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
