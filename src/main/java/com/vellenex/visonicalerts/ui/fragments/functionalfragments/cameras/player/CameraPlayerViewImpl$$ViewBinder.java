/*
 * Binds the camera player's views into the target's fields and forwards clicks on four of them to
 * the target's handlers. bind looks up each view by id in the source, casts it to the field's
 * type, and stores it on the target. For the mode, play and "more" buttons, bind also attaches a
 * debounced click listener and records the view on the unbinder. The returned InnerUnbinder later
 * detaches those listeners and nulls every field; it can run only once.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.player;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.views.VideoPlayerView;

/**
 * Binds every field in one pass, so a missing id stops binding partway and leaves the later fields
 * unset.
 */
public class CameraPlayerViewImpl$$ViewBinder<T extends CameraPlayerViewImpl> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded on it while it is
    // being bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each field takes two steps: find the required view by id, then cast it to the declared field
    // type. The text string names the field in the error raised when the view is absent.
    view = finder.findRequiredView(source, R.id.video_player_view, "field 'videoPlayerView'");
    target.videoPlayerView = finder.castView(view, R.id.video_player_view, "field 'videoPlayerView'");
    view = finder.findRequiredView(source, R.id.video_player_layout, "field 'videoPlayerLayout'");
    target.videoPlayerLayout = finder.castView(view, R.id.video_player_layout, "field 'videoPlayerLayout'");
    view = finder.findRequiredView(source, R.id.frames_count, "field 'framesCount'");
    target.framesCount = finder.castView(view, R.id.frames_count, "field 'framesCount'");
    view = finder.findRequiredView(source, R.id.camera_id, "field 'cameraId'");
    target.cameraId = finder.castView(view, R.id.camera_id, "field 'cameraId'");
    view = finder.findRequiredView(source, R.id.timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.frames_pager, "field 'framesPager'");
    target.framesPager = finder.castView(view, R.id.frames_pager, "field 'framesPager'");
    view = finder.findRequiredView(source, R.id.circular_progress_bar, "field 'progress'");
    target.progress = finder.castView(view, R.id.circular_progress_bar, "field 'progress'");
    view = finder.findRequiredView(source, R.id.vod_running_progress, "field 'vodInProgress'");
    target.vodInProgress = finder.castView(view, R.id.vod_running_progress, "field 'vodInProgress'");
    // The label names both the field and the handler because this view also gets a click listener.
    view = finder.findRequiredView(source, R.id.frames_mode_button, "field 'framesModeButton' and method 'handleImageSourceTypeSelected'");
    target.framesModeButton = finder.castView(view, R.id.frames_mode_button, "field 'framesModeButton'");
    // Keeping the raw view on the unbinder lets unbind clear its listener after the target's field
    // has already been nulled.
    unbinder.framesModeButtonView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first one has
    // finished dispatching, so fast double taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.handleImageSourceTypeSelected(view);
      }
    });
    // Both mode buttons share one handler, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.video_mode_button, "field 'videoModeButton' and method 'handleImageSourceTypeSelected'");
    target.videoModeButton = finder.castView(view, R.id.video_mode_button, "field 'videoModeButton'");
    unbinder.videoModeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.handleImageSourceTypeSelected(view);
      }
    });
    view = finder.findRequiredView(source, R.id.play_button, "field 'playButton' and method 'handlePlayButton'");
    target.playButton = finder.castView(view, R.id.play_button, "field 'playButton'");
    unbinder.playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.handlePlayButton(view);
      }
    });
    view = finder.findRequiredView(source, R.id.video_mode_selector, "field 'videoModeSelector'");
    target.videoModeSelector = finder.castView(view, R.id.video_mode_selector, "field 'videoModeSelector'");
    view = finder.findRequiredView(source, R.id.moreButton, "field 'moreButton' and method 'handleMoreMenuClicked'");
    target.moreButton = finder.castView(view, R.id.moreButton, "field 'moreButton'");
    unbinder.moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.handleMoreMenuClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.actions_container, "field 'actionsContainer'");
    target.actionsContainer = finder.castView(view, R.id.actions_container, "field 'actionsContainer'");
    view = finder.findRequiredView(source, R.id.no_preview_message, "field 'noPreviewMessage'");
    target.noPreviewMessage = finder.castView(view, R.id.no_preview_message, "field 'noPreviewMessage'");
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.bottomBar = finder.castView(view, R.id.bottom_bar, "field 'bottomBar'");
    return unbinder;
  }

  /**
   * This is a protected hook, so a subclass of the binder can return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target only until unbind, plus the four views that carry click listeners.
   */
  protected static class InnerUnbinder<T extends CameraPlayerViewImpl> implements Unbinder {
    private T target;

    /**
     * This field and the next three are set during bind; unbind reads them to remove the
     * listeners.
     */
    View framesModeButtonView;

    View videoModeButtonView;

    View playButtonView;

    View moreButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the first call marks the bindings as cleared, so a second call throws
     * instead of touching the views again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removing each listener drops the anonymous class that captured the target, so the buttons
     * stop calling into it once their fields are nulled.
     */
    protected void unbind(T target) {
      target.videoPlayerView = null;
      target.videoPlayerLayout = null;
      target.framesCount = null;
      target.cameraId = null;
      target.timestamp = null;
      target.framesPager = null;
      target.progress = null;
      target.vodInProgress = null;
      framesModeButtonView.setOnClickListener(null);
      target.framesModeButton = null;
      videoModeButtonView.setOnClickListener(null);
      target.videoModeButton = null;
      playButtonView.setOnClickListener(null);
      target.playButton = null;
      target.videoModeSelector = null;
      moreButtonView.setOnClickListener(null);
      target.moreButton = null;
      target.actionsContainer = null;
      target.noPreviewMessage = null;
      target.topBar = null;
      target.bottomBar = null;
    }
  }
}
