/*
 * Read-only view of a camera: its type, status, preview path, location and zone, keyed string,
 * integer and typed properties, the commands it offers, and one image source provider per
 * ImageSourceType. Callers pick a command by its class and a provider by source type.
 */
package com.vellenex.visonicalerts.module.cameras;

import com.vellenex.visonicalerts.module.functional.util.func.Optional;

import java.util.List;
import java.util.Set;

/**
 * Interface for reading camera properties.
 * 
 */
public interface Camera {
  
  CameraType getType();

  CameraStatus getStatus();

  String getPreviewPath();

  String getLocation();

  int getZone();

  String getStringProperty(String key);
  
  String getStringProperty(String key, String defaultValue);

  Integer getIntProperty(String key);

  Integer getIntProperty(String key, Integer defaultValue);

  <T> Optional<T> getProperty(String key, Class<T> resultClass);

  <T> Optional<List<T>> getListProperty(String key);

  Set<CameraCommand> getAvailableCommands();

  boolean supportsCommand(Class<? extends CameraCommand> aClass);

  CameraCommand getCommand(Class<? extends CameraCommand> aClass);

  Set<ImageSourceType> getSupportedImageSourceTypes();

  ImageSourceProvider getImageSourceProvider(ImageSourceType type);

}
