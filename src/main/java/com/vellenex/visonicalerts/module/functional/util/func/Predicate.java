package com.vellenex.visonicalerts.module.functional.util.func;

/**
 * Functional interface represents a function that accepts one argument and produces boolean value
 * <p/>
 * This is a functional interface whose functional method is test(Object).
 *
 * @param <T> argument type
 * @see java.util.function.Predicate
 */
@FunctionalInterface
public interface Predicate<T> {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @param t the input argument
     * @return {@code true} if the input argument matches the predicate,
     * otherwise {@code false}
     */
    boolean test(T t);
}
