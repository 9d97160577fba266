/*
 * Lets a screen say whether its top panel is enabled and initially visible.
 */
package com.vellenex.visonicalerts.ui;

public interface HasTopPanel {
	boolean isTopPanelEnabled();
	boolean getDefaultTopPanelVisibility();
}
