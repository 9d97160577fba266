package com.vellenex.visonicalerts.ui;

/**
 * Interface purposed for filtering
 *
 */
public interface IFilter<T> {
    /**
     * Tests one object against this filter's condition.
     */
    boolean filter(T object);
}
