/*
 * A generic reply holding one value of type T under content.
 */
package com.vellenex.visonicalerts.data.model;

public class GenericResponse<T> {
    public T content;
}
