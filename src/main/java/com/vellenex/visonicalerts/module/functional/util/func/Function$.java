package com.vellenex.visonicalerts.module.functional.util.func;

/**
 * Static helpers for Function; identity passes its argument through unchanged, null included.
 */
public class Function$<T, R> {

    /**
     * @return a function that always returns its input argument.
     */
    public static <T> Function<T, T> identity() {
        return t -> t;
    }
}
