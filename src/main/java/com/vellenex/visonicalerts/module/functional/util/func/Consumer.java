/*
 * Single-method callback that takes one value and returns nothing.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

@FunctionalInterface
public interface Consumer<T> {

    void accept(T t);
}
