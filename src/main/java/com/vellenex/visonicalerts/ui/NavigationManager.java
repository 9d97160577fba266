/*
 * Navigation hook asked to show the camera with the given number.
 */
package com.vellenex.visonicalerts.ui;

public interface NavigationManager {
    void showCamera(int cameraNumber);
}
