package com.vellenex.visonicalerts.module.functional.util.func;

/**
 * Functional interface represents a function that accepts one argument and returns result
 * <p/>
 * This is a functional interface whose functional method is apply(Object).
 *
 * @param <T> argument type
 * @param <R> returning type
 * @see java.util.function.Function
 */
@FunctionalInterface
public interface Function<T, R> {

    /**
     * @param t argument
     * @return result
     */
    R apply(T t);
}
