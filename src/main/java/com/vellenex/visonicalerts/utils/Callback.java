/*
 * Interface that delivers either a value or a failure message.
 */
package com.vellenex.visonicalerts.utils;

public interface Callback<T> {

    void success(T data);

    void failed(String message);
}
