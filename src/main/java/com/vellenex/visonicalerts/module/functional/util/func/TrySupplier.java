/*
 * Value supplier that may throw any Throwable; Try.ofFailable captures it.
 */
package com.vellenex.visonicalerts.module.functional.util.func;

public interface TrySupplier<T> {

    T get() throws Throwable;
}
