/*
 * Consumer whose accept may throw a checked exception of type E.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

public interface TryConsumer<T, E extends Throwable> {
    void accept(T t) throws E;
}
