// Stand-in for NeoForge's ModConfigSpec (NeoForge is not served): a spec built from defined values; loading reads
// them from a TOML file (missing or invalid entries take their defaults), save() writes the file back.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Holds the values a Builder defined. load parses the TOML file and keeps each stored value that
 * converts and passes its test. save then writes every value back with its comment, so a missing
 * or invalid entry is written out as its default. ConfigValue.get throws IllegalStateException
 * until load has run.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;
    private CommentedConfig data;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads the file's values (the defaults where it has none or an invalid one), then writes it back with every
     * value; entries the spec does not define are kept.
     */
    public synchronized void load(Path file) {
        this.file = file;
        CommentedConfig data = CommentedConfig.inMemory();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                data = new TomlParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read config " + file, e);
            }
        }
        for (ConfigValue<?> value : values) {
            value.load(data.get(value.path));
        }
        this.data = data;
        save();
    }

    boolean isLoaded() {
        return file != null;
    }

    synchronized void save() {
        if (file == null) {
            return;
        }
        CommentedConfig out = data;
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.get());
            if (value.comment != null) {
                out.setComment(value.path, value.comment);
            }
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(out, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config " + file, e);
        }
    }

    /**
     * Has no push or pop, unlike NeoForge's builder, so a nested path comes only from dots in the
     * name, as in "a.b".
     */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(this, path, () -> defaultValue, type::isInstance));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(this, path, () -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, path, () -> defaultValue, min, max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(this, path, () -> defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String comment;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(Builder builder, String name, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = List.of(name.split("\\."));
            this.comment = builder.comment;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            Object converted = convert(raw);
            value = converted != null && validator.test(converted) ? (T) converted : null;
        }

        Object convert(Object raw) {
            return raw;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value != null ? value : defaultSupplier.get();
        }

        public List<String> getPath() {
            return path;
        }

        /** The value's spec: its default, its comment and the test a new value must pass. */
        public ValueSpec getSpec() {
            return new ValueSpec(defaultSupplier.get(), comment, raw -> validator.test(convert(raw)));
        }

        /**
         * Only keeps the value in memory until save runs, unlike NeoForge, where set writes it
         * into the loaded config at once.
         */
        public void set(T value) {
            this.value = value;
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String path, Supplier<Boolean> defaultSupplier) {
            super(builder, path, defaultSupplier, Boolean.class::isInstance);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String path, Supplier<Double> defaultSupplier, double min, double max) {
            super(builder, path, defaultSupplier, raw -> raw instanceof Double d && d >= min && d <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number number ? (Object) number.doubleValue() : raw;
        }
    }

    public static class ValueSpec {
        private final Object defaultValue;
        private final String comment;
        private final Predicate<Object> validator;

        ValueSpec(Object defaultValue, String comment, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        public Object getDefault() {
            return defaultValue;
        }

        public String getComment() {
            return comment;
        }

        public boolean test(Object value) {
            return validator.test(value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String path, Supplier<Integer> defaultSupplier, int min, int max) {
            super(builder, path, defaultSupplier, raw -> raw instanceof Integer i && i >= min && i <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number number ? (Object) number.intValue() : raw;
        }
    }
}
