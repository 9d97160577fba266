/*
 * Mapping function that may throw any Throwable, used by Try chaining.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

public interface TryMapFunction<T, R> {

    R apply(T t) throws Throwable;
}
