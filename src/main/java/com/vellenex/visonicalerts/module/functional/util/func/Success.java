/*
 * Success holds the result of a computation. Functions that transform it are run and their throws
 * become a failed Try, callbacks for success run on the value, and every fallback method ignores
 * its argument and returns the value or this.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

import java.util.NoSuchElementException;

/**
 * The Try that holds a result.
 */
final class Success<T> extends Try<T> {

    private final T value;

    Success(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // No throws clause here, unlike Failure.get, since nothing is rethrown.
        return value;
    }

    @Override
    public T getUnchecked() {
        return value;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public <U> Try<U> map(TryMapFunction<? super T, ? extends U> f) {
        // f is wrapped in a supplier and handed to Try.ofFailable, which runs it with this value.
        return Try.ofFailable(() -> f.apply(value));
    }

    @Override
    public <U> Try<U> flatMap(TryMapFunction<? super T, Try<U>> f) {
        try {
            // f's own Try is returned as it is, so a Failure that f builds passes through; only a
            // throw from f is caught and wrapped.
            return f.apply(value);
        } catch (Throwable t) {
            return Try.failure(t);
        }
    }

    @Override
    public <E extends Throwable> Try<T> onSuccess(TryConsumer<T, E> consumer) throws E {
        // An E thrown by the consumer reaches the caller instead of being captured in a Failure.
        consumer.accept(value);
        return this;
    }

    @Override
    public <E extends Throwable> Try<T> onFailure(TryConsumer<Throwable, E> consumer) {
        return this;
    }

    @Override
    public T recover(Function<? super Throwable, T> recovery) {
        // recovery is never called when there is a value.
        return value;
    }

    @Override
    public Try<T> recoverWith(TryMapFunction<? super Throwable, Try<T>> recovery) {
        return this;
    }

    /**
     * A value the predicate rejects becomes a Failure holding NoSuchElementException.
     */
    @Override
    public Try<T> filter(Predicate<T> predicate) {
        // For example, a predicate v -> v > 0 keeps Success(5) as this but turns Success(-1) into
        // a Failure with the message "Predicate does not match for -1".
        return predicate.test(value)
                ? this
                : Try.<T>failure(new NoSuchElementException("Predicate does not match for " + value));
    }

    @Override
    public Try<T> orElseTry(TrySupplier<T> f) {
        return this;
    }

    @Override
    public T orElse(T fail) {
        return value;
    }

    @Override
    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) {
        return value;
    }

    /**
     * A null result gives an empty Optional.
     */
    @Override
    public Optional<T> toOptional() {
        return Optional.ofNullable(value);
    }
}
