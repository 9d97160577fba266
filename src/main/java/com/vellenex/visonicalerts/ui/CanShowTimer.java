package com.vellenex.visonicalerts.ui;

/**
 * marker interface for fragments timer should be visible on
 */
public interface CanShowTimer{

}
