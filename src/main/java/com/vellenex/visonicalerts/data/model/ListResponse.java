/*
 * Generic wrapper for list answers that carry their items under content.
 */
package com.vellenex.visonicalerts.data.model;

import java.util.List;

public class ListResponse<T> {
    public List<T> content;
}
