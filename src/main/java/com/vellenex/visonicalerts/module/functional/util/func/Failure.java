/*
 * Failure carries the Throwable that stopped a computation and passes it along without running any
 * success-side function: map, flatMap, onSuccess and filter skip their arguments, while onFailure,
 * recover, recoverWith, orElseTry, orElse and orElseThrow hand the caller a fallback or the error.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

/**
 * The Try that holds the Throwable which stopped the result being produced.
 */
final class Failure<T> extends Try<T> {

    private final Throwable error;

    Failure(Throwable error) {
        this.error = error;
    }

    @Override
    public T get() throws Throwable {
        // The stored Throwable is rethrown as the same object, checked or not, which is why get
        // declares throws Throwable.
        throw error;
    }

    /**
     * A checked error is wrapped in a RuntimeException; unchecked ones are thrown as they are.
     */
    @Override
    public T getUnchecked() {
        // For example, a stored IOException matches neither test and comes out as a
        // RuntimeException whose cause is that IOException.
        if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
        if (error instanceof Error) {
            throw (Error) error;
        }
        throw new RuntimeException(error);
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public <U> Try<U> map(TryMapFunction<? super T, ? extends U> f) {
        // f is never called; a new Try with the same error is built because the result's type
        // changes from T to U, so this cannot be returned.
        return Try.failure(error);
    }

    @Override
    public <U> Try<U> flatMap(TryMapFunction<? super T, Try<U>> f) {
        return Try.failure(error);
    }

    @Override
    public <E extends Throwable> Try<T> onSuccess(TryConsumer<T, E> consumer) {
        // The consumer is skipped; returning this keeps the chain going.
        return this;
    }

    @Override
    public <E extends Throwable> Try<T> onFailure(TryConsumer<Throwable, E> consumer) throws E {
        // An E thrown by the consumer leaves onFailure to the caller instead of becoming a
        // Failure.
        consumer.accept(error);
        return this;
    }

    @Override
    public T recover(Function<? super Throwable, T> recovery) {
        // recovery is called outside any try, so whatever it throws reaches the caller, unlike
        // recoverWith below.
        return recovery.apply(error);
    }

    @Override
    public Try<T> recoverWith(TryMapFunction<? super Throwable, Try<T>> recovery) {
        try {
            return recovery.apply(error);
        } catch (Throwable t) {
            // The recovery's own Throwable replaces the original error.
            return Try.failure(t);
        }
    }

    @Override
    public Try<T> filter(Predicate<T> predicate) {
        return this;
    }

    @Override
    public Try<T> orElseTry(TrySupplier<T> f) {
        // The original error is dropped; the result depends only on what f produces.
        return Try.ofFailable(f);
    }

    @Override
    public T orElse(T fail) {
        return fail;
    }

    @Override
    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        // The supplied exception is thrown without the stored error as its cause.
        throw exceptionSupplier.get();
    }

    @Override
    public Optional<T> toOptional() {
        return Optional.empty();
    }
}
