/*
 * Base for a camera image or video source of one ImageSourceType, with a string-resource name, a
 * property map keyed by any object, and a set of state listeners. Subclasses fill properties and
 * call notifyDataLoadingStarted and notifyDataLoadingFinished around their loading so listeners
 * can follow it.
 */
package com.vellenex.visonicalerts.module.cameras;

import android.support.annotation.StringRes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ImageSourceProvider {

  private final ImageSourceType imageSourceType;

  @StringRes
  private final int name;

  protected Map<Object, Object> properties = new HashMap<>();

  protected final Set<ImageSourceProviderStateChangedListener> imageSourceProviderStateChangedListeners
      = new HashSet<>();

  public ImageSourceProvider(ImageSourceType imageSourceType, @StringRes int name) {
    this.imageSourceType = imageSourceType;
    this.name = name;
  }

  public final ImageSourceType getImageSourceType() {
    return imageSourceType;
  }

  @StringRes
  public int getName() {
    return name;
  }
  
  public Integer getIntProperty (Object key) {
    Object result = properties.get(key);
    // A missing key gives -1; a stored value that is not an Integer throws ClassCastException.
    return result != null ? (Integer) result : -1;
  }
  
  public String getStringProperty (Object key) {
    Object result = properties.get(key);
    // A missing key gives an empty string; a stored value that is not a String throws
    // ClassCastException.
    return result != null ? (String) result : ""; 
  }

  public void addImageSourceProviderStateChangedListener(ImageSourceProviderStateChangedListener listener) {
    // Kept in a HashSet, so adding the same listener twice registers it once, and notification
    // order is not defined.
    imageSourceProviderStateChangedListeners.add(listener);
  }

  public void removeImageSourceProviderStateChangedListener(ImageSourceProviderStateChangedListener listener) {
    imageSourceProviderStateChangedListeners.remove(listener);
  }

  protected void notifyDataLoadingStarted() {
    for (ImageSourceProviderStateChangedListener listener : imageSourceProviderStateChangedListeners) {
      listener.onDataLoadingStarted();
    }
  }

  protected void notifyDataLoadingFinished(boolean isSuccessful) {
    for (ImageSourceProviderStateChangedListener listener : imageSourceProviderStateChangedListeners) {
      listener.onDataLoadingFinished(isSuccessful);
    }
  }

  public interface ImageSourceProviderStateChangedListener {

    void onDataLoadingStarted();

    void onDataLoadingFinished(boolean isSuccessful);
  }

}
