/*
 * Wraps the outcome of a computation that may throw. ofFailable runs a supplier once and returns a
 * Success holding its value or a Failure holding whatever it threw. The abstract methods let
 * callers chain mapping, recovery, filtering and fallbacks on that outcome without a try/catch at
 * each step.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

import com.vellenex.visonicalerts.module.functional.util.Objects;

public abstract class Try<T> {
    protected Try() {
    }

    /**
     * Catches every Throwable, Errors included, so the caller sees any failure only through the
     * returned Try and never as a thrown exception.
     */
    public static <U> Try<U> ofFailable(TrySupplier<U> f) {
        Objects.requireNonNull(f);
        try {
            return successful(f.get());
        } catch (Throwable t) {
            return failure(t);
        }
    }

    public static <U> Try<U> failure(Throwable err) {
        return new Failure<>(err);
    }

    public static <U> Try<U> successful(U result) {
        return new Success<>(result);
    }

    // block getting result
    public abstract T get() throws Throwable;

    public abstract T getUnchecked();

    public abstract boolean isSuccess();

    public abstract <U> Try<U> map(TryMapFunction<? super T, ? extends U> f);

    public abstract <U> Try<U> flatMap(TryMapFunction<? super T, Try<U>> f);

    // make any action if success
    public abstract <E extends Throwable> Try<T> onSuccess(TryConsumer<T, E> consumer) throws E;

    // make any action if failure
    public abstract <E extends Throwable> Try<T> onFailure(TryConsumer<Throwable, E> consumer) throws E;

    public abstract T recover(Function<? super Throwable, T> recovery);

    public abstract Try<T> recoverWith(TryMapFunction<? super Throwable, Try<T>> recovery);

    // apply filter
    public abstract Try<T> filter(Predicate<T> predicate);

    public abstract Try<T> orElseTry(TrySupplier<T> f);

    public abstract T orElse(T fail);

    public abstract <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X;

    public abstract Optional<T> toOptional();
}
