// Stand-in for DataFixerUpper's DataResult: a decode/encode result, or an error message with an optional partial result.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

public final class DataResult<R> {
    private final @Nullable R value;
    private final @Nullable R partial;
    private final @Nullable Supplier<String> message;

    private DataResult(@Nullable R value, @Nullable R partial, @Nullable Supplier<String> message) {
        this.value = value;
        this.partial = partial;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, null, message);
    }

    /**
     * This stub treats a null partial as having no partial result. DataFixerUpper instead wraps
     * the partial with Optional.of, so there a null partial throws.
     */
    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, partial, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message, Optional.ofNullable(partial))) : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isSuccess()) {
            return Optional.ofNullable(value);
        }
        onError.accept(message.get());
        return Optional.ofNullable(partial);
    }

    public Optional<R> resultOrPartial() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.ofNullable(partial);
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (isError()) {
            throw exceptionSupplier.apply(message.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (isSuccess()) {
            return success(function.apply(value));
        }
        return new DataResult<>(null, partial == null ? null : function.apply(partial), message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        if (isSuccess()) {
            return function.apply(value);
        }
        if (partial == null) {
            return new DataResult<>(null, null, message);
        }
        DataResult<T> next = function.apply(partial);
        Supplier<String> combined = next.isError() ? () -> message.get() + "; " + next.message.get() : message;
        return new DataResult<>(null, next.isSuccess() ? next.value : next.partial, combined);
    }

    public DataResult<R> setPartial(R newPartial) {
        return isSuccess() ? this : new DataResult<>(null, newPartial, message);
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "'" + (partial == null ? "" : ": " + partial) + "]";
    }

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
