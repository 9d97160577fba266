package com.vellenex.visonicalerts.module.functional.util.func;

import java.util.Objects;

public class Predicate$<T> {

    /**
     * Returns a predicate that tests if two arguments are equal according to {@link Objects#equals(Object, Object)}
     *
     * @param targetRef the object reference with which to compare for equality, which may be {@code null}
     * @param <T>       the type of arguments to the predicate
     * @return a predicate that tests if two arguments are equal according to {@link Objects#equals(Object, Object)}
     */
    public static <T> Predicate<T> isEqual(Object targetRef) {
        // A null target is handled here, so the lambda never calls equals on null. Otherwise
        // targetRef.equals decides, which gives the same result as Objects.equals.
        return (null == targetRef)
                ? Objects::isNull
                : object -> targetRef.equals(object);
    }
}
