/*
 * Shares a video file by path with a caption, optionally with a width and height.
 */
package com.vellenex.visonicalerts.module.cameras;

public interface VideoSharingProvider {

  void shareVideo(String videoFilePath, String caption);

  void shareVideo(String videoFilePath, String caption, int width, int height);

}
