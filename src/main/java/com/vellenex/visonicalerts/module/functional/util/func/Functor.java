/*
 * Contract for containers whose map applies a function and returns type F.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

@FunctionalInterface
public interface Functor<T, F extends Functor<?, ?>> {
    <R> F map(Function<T, R> function);
}
