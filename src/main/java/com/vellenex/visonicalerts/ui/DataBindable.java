/*
 * Implementers fill themselves from one value of type T via bind.
 */
package com.vellenex.visonicalerts.ui;

public interface DataBindable<T> {
    void bind(T data);
}
