/*
 * Image source kinds IMAGES and VIDEO, with nested enums naming the property keys for each kind.
 */
package com.vellenex.visonicalerts.module.cameras;

public enum ImageSourceType {
  IMAGES, 
  VIDEO;
  
  public enum ImagesKeys {
    EXPECTED_FRAMES_COUNT,
    TIMESTAMP,
    ZONE,
    FRAMES_COUNT
  }
  
  public enum VideoKeys {
    VIDEO_RESOURCE,
    VIDEO_PATH,
    TIMESTAMP
  }
  
}
