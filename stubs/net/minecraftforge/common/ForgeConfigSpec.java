// Stand-in for Forge's ForgeConfigSpec: defines values in order, corrects a loaded config and reads it.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // Fills missing keys with defaults, clamps numbers into range, replaces rejected values, and
    // saves a file config.
    public void setConfig(CommentedConfig config) {
        this.config = config;
        for (ConfigValue<?> value : this.values) {
            Object raw = config.get(value.path);
            Object corrected = value.correct(raw);
            if (!Objects.equals(raw, corrected)) {
                config.set(value.path, corrected);
            }
            config.setComment(value.path, value.comment);
        }
        if (config instanceof FileConfig file) {
            file.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return this.add(new DoubleValue(path, defaultValue, this.comment, min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return this.add(new BooleanValue(path, defaultValue, this.comment));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return this.add(new ConfigValue<>(path, defaultValue, this.comment, validator));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            this.comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(this.values));
            this.values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String comment;
        private final Predicate<Object> validator;
        protected final T defaultValue;
        private ForgeConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        Object correct(Object raw) {
            return this.defaultValue.getClass().isInstance(raw) && this.validator.test(raw) ? raw : this.defaultValue;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // Before setConfig runs, config is null and this throws a NullPointerException, where
            // Forge checks for that case first and reports the config as not loaded.
            return (T) this.spec.config.get(this.path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, value -> true);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, value -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            return raw instanceof Number number ? Math.max(this.min, Math.min(this.max, number.doubleValue())) : this.defaultValue;
        }
    }
}
