package com.vellenex.visonicalerts.data.model;

/**
 * Push notification categories the panel offers, as a bit set.
 */
public class ModeWrapper {
    public int mode;
}
