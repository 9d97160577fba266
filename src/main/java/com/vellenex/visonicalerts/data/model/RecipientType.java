package com.vellenex.visonicalerts.data.model;

/**
 * Kind of push recipient being registered.
 */
public enum RecipientType {
    ANDROID
}
