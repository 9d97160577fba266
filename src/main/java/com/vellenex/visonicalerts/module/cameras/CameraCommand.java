/*
 * Base for an operation a camera offers, bound to one Camera and carrying a string resource for
 * its name and a drawable resource for its icon. Subclasses decide enablement, availability,
 * whether it is an action, and how execution runs and reports progress through Callback. The
 * no-argument execute hands over a shared callback that ignores every event.
 */
package com.vellenex.visonicalerts.module.cameras;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public abstract class CameraCommand {

  private static final EmptyCallback EMPTY_CALLBACK = new EmptyCallback();
  
  @DrawableRes
  private final int iconResourceId;
  @StringRes
  private final int nameResourceId;
  private final Camera camera;

  public CameraCommand(Camera camera, @StringRes int nameResourceId, @DrawableRes int iconResourceId) {
    this.iconResourceId = iconResourceId;
    this.nameResourceId = nameResourceId;
    this.camera = camera;
  }

  public abstract boolean isEnabled();

  public abstract boolean isAvailable();

  public abstract boolean isAction();

  public abstract void execute(Callback callback);

  public abstract boolean isRunning();

  public void execute() {
    // Passes the shared do-nothing callback, so execute(Callback) gets a non-null callback on this
    // path.
    execute(EMPTY_CALLBACK);
  }
  
  @StringRes
  public final int getName() {
    return nameResourceId;
  }

  @DrawableRes
  public final int getIcon() {
    return iconResourceId;
  }

  protected final Camera getCamera() {
    return camera;
  }

  /**
   * Interface for command listeners.
   */
  public interface Callback {
    void onStart();
    
    void onFinish(boolean isSuccess, String message);
    
    void onFinish(boolean isSuccess, int messageResId);
  }

  private static final class EmptyCallback implements Callback {

    @Override
    public void onStart() {}

    @Override
    public void onFinish(boolean isSuccess, String message) {}

    @Override
    public void onFinish(boolean isSuccess, int messageResId) {}
  }}
