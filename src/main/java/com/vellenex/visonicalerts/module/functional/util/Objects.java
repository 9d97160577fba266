package com.vellenex.visonicalerts.module.functional.util;

/**
 * Stand-in for the java.util.Objects checks that older Android versions lack.
 */
public final class Objects {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
