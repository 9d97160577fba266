package com.vellenex.visonicalerts.module.functional.util.func;

/**
 * Functional interface represents a provider of results
 * <p/>
 * This is a functional interface whose functional method is get().
 *
 * @param <T> provider type
 * @see java.util.function.Supplier
 */
@FunctionalInterface
public interface Supplier<T> {

    /**
     * Returns result of the provider
     *
     * @return result
     */
    T get();
}
