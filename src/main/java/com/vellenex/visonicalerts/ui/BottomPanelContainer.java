/*
 * Lets a screen report whether its bottom panel is currently shown.
 */
package com.vellenex.visonicalerts.ui;

public interface BottomPanelContainer {
	boolean isBottomPanelVisible();
}
