/*
 * Base implementation of Camera holding a fixed type, location and zone, plus string, integer and
 * untyped property maps that subclasses fill directly. Commands are stored one per concrete class
 * and image source providers one per ImageSourceType, so registering a second of the same key
 * replaces the first. Subclasses register both through the protected final methods, and callers
 * look them up by class or type, getting null when nothing is registered. Status and preview path
 * are left to subclasses.
 */
package com.vellenex.visonicalerts.module.cameras;

import com.vellenex.visonicalerts.module.functional.util.func.Optional;
import com.vellenex.visonicalerts.module.functional.util.func.Try;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCamera implements Camera {

  public static final String KEY_PARTITIONS = "partitions";

  private final CameraType cameraType;
  /**
   * Keyed by the command's runtime class, so supportsCommand and getCommand match only that exact
   * subclass, not a superclass or interface.
   */
  private final Map<Class<? extends CameraCommand>, CameraCommand> supportedCommands = new HashMap<>();

  private final Map<ImageSourceType, ImageSourceProvider> imageSourceProviderMap = new HashMap<>();

  private final String location;

  private final int zone;

  protected final Map<String, String> stringProperties = new HashMap<>();
  protected final Map<String, Integer> intProperties = new HashMap<>();
  protected final Map<String, Object> properties = new HashMap<>();

  public AbstractCamera(CameraType cameraType, String location, int zone) {
    this.cameraType = cameraType;
    this.location = location;
    this.zone = zone;
  }

  @Override
  public CameraType getType() {
    return cameraType;
  }

  protected final void addCommand(CameraCommand command) {
    if (command != null) {
      supportedCommands.put(command.getClass(), command);
    }
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public int getZone() {
    return zone;
  }

  @Override
  public String getStringProperty(String key) {
    return stringProperties.get(key);
  }

  @Override
  public String getStringProperty(String key, String defaultValue) {
    String result = stringProperties.get(key);
    // A key mapped to null also falls back to the default, since get cannot tell it apart from a
    // missing key.
    return result != null ? result : defaultValue;
  }

  @Override
  public Integer getIntProperty(String key) {
    return intProperties.get(key);
  }

  @Override
  public Integer getIntProperty(String key, Integer defaultValue) {
    Integer result = intProperties.get(key);
    return result != null ? result : defaultValue;
  }

  @Override
  public <T> Optional<T> getProperty(String key, Class<T> resultType) {
    Object result = properties.get(key);
    // Empty when the key is missing, maps to null, or holds a value that is not an instance of
    // resultType; for example, an Integer asked for as Number passes, but asked for as String
    // gives empty.
    return Optional.ofNullable(result).filter(t -> resultType.isAssignableFrom(t.getClass())).map(param -> (T) param);
  }

  @Override
  public <T> Optional<List<T>> getListProperty(String key) {
    Object result = properties.get(key);
    // Only the raw List type is checked at runtime; element types are not, so a wrong element type
    // surfaces later, where the elements are read.
    return Try.ofFailable(() -> (List<T>) result).toOptional();
  }

  @Override
  public Set<CameraCommand> getAvailableCommands() {
    // Rebuilt on each call from the commands whose isAvailable is true at that moment, so the
    // result is a snapshot; supportsCommand and getCommand ignore availability.
    Set<CameraCommand> result = new HashSet<>();
    Collection<CameraCommand> values = supportedCommands.values();
    for (CameraCommand command : values) {
      if (command.isAvailable()) {
        result.add(command);
      }
    }
    return Collections.unmodifiableSet(result);
  }

  @Override
  public boolean supportsCommand(Class<? extends CameraCommand> aClass) {
    return supportedCommands.containsKey(aClass);
  }

  @Override
  public CameraCommand getCommand(Class<? extends CameraCommand> aClass) {
    return supportedCommands.get(aClass);
  }

  @Override
  public final Set<ImageSourceType> getSupportedImageSourceTypes() {
    // Returns the live key set of the provider map, so it follows later register and unregister
    // calls.
    return imageSourceProviderMap.keySet();
  }

  protected final void registerImageSourceProvider(ImageSourceProvider imageSourceProvider) {
    if (imageSourceProvider != null) {
      imageSourceProviderMap.put(imageSourceProvider.getImageSourceType(), imageSourceProvider);
    }
  }

  protected final void unregisterImageSourceProvider(ImageSourceProvider imageSourceProvider) {
    if (imageSourceProvider != null) {
      // Removes whatever provider holds this type, even if it is a different instance from the one
      // passed.
      imageSourceProviderMap.remove(imageSourceProvider.getImageSourceType());
    }
  }

  @Override
  public ImageSourceProvider getImageSourceProvider(ImageSourceType imageSourceType) {
    return imageSourceProviderMap.get(imageSourceType);
  }
  
}
