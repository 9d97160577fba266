package com.vellenex.visonicalerts.data.model;

/**
 * Older reply shape: one value under "content" (text, boolean, number or an error message).
 */
public class ContentResponse {
    public Object content;

    public ContentResponse(String content) {
        this.content = content;
    }
}
