/*
 * Runs the camera playback overlay, which shows a camera either as a swipeable pager of frames or
 * through a video player. show() inflates the layout stub on its first call and binds the views,
 * so it must run before the other setters touch those fields. setCameraInfo stores the status that
 * setFramesMode later reads. setMode switches between the two displays. In video mode, state
 * callbacks from the player drive the play button, the spinner and the fading overlay bars.
 * setCommands builds action buttons and an overflow menu; each command disables its sender while
 * it runs. close stops playback and then runs the close handler.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.CameraCommand;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.ImageSourceProvider;
import com.vellenex.visonicalerts.module.cameras.ImageSourceType;
import com.vellenex.visonicalerts.ui.views.VideoPlayerView;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

public class CameraPlayerViewImpl implements CameraPlayerView {
    private static final String TAG = "CameraPlayerViewImpl";

    private final View androidView;

    /**
     * Set by show and cleared by close; isOpen reports it.
     */
    private boolean open;
    private FramesAdapter framesAdapter;
    /**
     * Starts as IMAGES and returns to IMAGES on close; the single-tap handler reads it to decide
     * whether the play button is toggled along with the bars.
     */
    private ImageSourceType selectedImageSourceType = ImageSourceType.IMAGES;
    /**
     * This is the last state the player reported. handlePlayButton uses it to choose between
     * pause, resume and play.
     */
    private VideoPlayerView.PlayerState playerState =
            VideoPlayerView.PlayerState.READY;
    private GestureDetectorCompat mDetector;

    /**
     * Does not switch modes itself; it only reports the chosen type to the listener and does
     * nothing when no listener is set.
     */
    @OnClick({R.id.frames_mode_button, R.id.video_mode_button})
    public void handleImageSourceTypeSelected(View view) {
        if (null != this.imageSourceTypeSelectedListener) {
            if (view.getId() == R.id.frames_mode_button) {
                this.imageSourceTypeSelectedListener.onImageSourceTypeSelected(ImageSourceType.IMAGES);
            }
            if (view.getId() == R.id.video_mode_button) {
                this.imageSourceTypeSelectedListener.onImageSourceTypeSelected(ImageSourceType.VIDEO);
            }
        }
    }

    @OnClick(R.id.play_button)
    public void handlePlayButton(View view) {
        // The button stays disabled until handlePlayerStateChangedListener re-enables it. When the
        // stored state is LOOP or WAIT, no case matches, so no player call is made.
        this.playButton.setEnabled(false);
        switch (this.playerState) {
            case PLAYING:
                this.videoPlayerView.pause();
                break;
            case PAUSED:
                this.videoPlayerView.resume();
                break;
            case READY:
                this.videoPlayerView.play();
                break;
        }
    }

    private final UiUtils uiUtils;
    @BindView(R.id.video_player_view)
    VideoPlayerView videoPlayerView;
    @BindView(R.id.video_player_layout)
    ViewGroup videoPlayerLayout;
    @BindView(R.id.frames_count)
    TextView framesCount;
    @BindView(R.id.camera_id)
    TextView cameraId;
    @BindView(R.id.timestamp)
    TextView timestamp;
    @BindView(R.id.frames_pager)
    ViewPager framesPager;
    @BindView(R.id.circular_progress_bar)
    ProgressBar progress;
    @BindView(R.id.vod_running_progress)
    ProgressBar vodInProgress;


    @BindView(R.id.frames_mode_button)
    ImageButton framesModeButton;

    @BindView(R.id.video_mode_button)
    ImageButton videoModeButton;

    @BindView(R.id.play_button)
    ImageButton playButton;

    @BindView(R.id.video_mode_selector)
    ViewGroup videoModeSelector;

    @BindView(R.id.moreButton)
    ImageButton moreButton;

    @BindView(R.id.actions_container)
    ViewGroup actionsContainer;

    @BindView(R.id.no_preview_message)
    ViewGroup noPreviewMessage;

    @BindView(R.id.top_bar)
    ViewGroup topBar;

    @BindView(R.id.bottom_bar)
    ViewGroup bottomBar;

    /**
     * Medium date format taken from the device's locale settings.
     */
    private final DateFormat dateFormat;

    private Runnable closeHandler;
    /**
     * Rebuilt by each setCommands call; while it is null the more button does nothing.
     */
    private PopupMenu popupMenu;
    private CameraPlayerView.OnImageSourceTypeSelectedListener imageSourceTypeSelectedListener;
    /**
     * Holds the adapter's page count from the last setFramesMode call. It feeds the "n/total"
     * label and decides whether showVodInProgress also shows the spinner.
     */
    private int loadedFramesCount;
    /**
     * setFramesMode reads this without a null check, so setCameraInfo has to be called before
     * frames mode is set.
     */
    private CameraStatus status;

    public CameraPlayerViewImpl(View androidView) {
        this.androidView = androidView;
        this.uiUtils = new UiUtils(androidView.getContext());
        this.dateFormat = android.text.format.DateFormat.getMediumDateFormat(androidView.getContext());
        // A single tap toggles the overlay bars (and the play button outside frames mode).
        this.mDetector = new GestureDetectorCompat(this.androidView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The same tap shows all bars when the top bar is hidden and hides them otherwise.
                // Frames mode leaves the play button out because setFramesMode hides it.
                if (ImageSourceType.IMAGES.equals(selectedImageSourceType)) {
                    animateViewVisibility(topBar.getVisibility() != View.VISIBLE, videoModeSelector, topBar, bottomBar);
                } else {
                    animateViewVisibility(topBar.getVisibility() != View.VISIBLE, videoModeSelector, topBar, bottomBar, playButton);
                }
                // Returning true marks the confirmed tap as handled.
                return true;
            }
        });
    }

    @Override
    public void setCameraInfo(int id, String label, CameraStatus status, String timestampValue) {
        this.status = status;
        // The header reads as the zone string built from the id, then a comma and the label.
        String cameraIdLabel = this.androidView.getContext().getString(R.string.zone_pattern, String.valueOf(id));
        this.cameraId.setText(String.format("%s, %s", cameraIdLabel, label));
        // The text starts empty, so a null or unparsable timestamp clears the field instead of
        // leaving the previous camera's time.
        String timestampFormatted = "";
        if (timestampValue != null) {
            try {
                // Parsed with UiUtils.TIMESTAMP_FORMAT, then shown as the locale's medium date
                // followed by the display time format.
                Date timestamp = UiUtils.TIMESTAMP_FORMAT.parse(timestampValue);
                timestampFormatted = String.format("%s %s", this.dateFormat.format(timestamp), this.uiUtils.getDisplayTimeFormat().format(timestamp));
            } catch (ParseException e) {
                Log.d(TAG, "Can't parse timestamp", e);
            }
        }
        // Status must be non-null here. A PRE_ENROLL camera hides the mode selector and shows the
        // no-preview message.
        if (status.getSubType().equals(CameraStatusSubType.PRE_ENROLL)) {
            this.videoModeSelector.setVisibility(View.GONE);
            this.noPreviewMessage.setVisibility(View.VISIBLE);
        } else {
            this.videoModeSelector.setVisibility(View.VISIBLE);
            this.noPreviewMessage.setVisibility(View.GONE);
        }
        this.timestamp.setText(timestampFormatted);
    }

    @Override
    public void show() {
        this.open = true;
        // The stub exists only before its first inflate, which replaces it. Later calls find null,
        // skip binding, and reuse the fields bound the first time.
        ViewStub stub = (ViewStub) this.androidView.findViewById(R.id.video_player_layout_stub);
        if (stub != null) {
            View inflatedView = stub.inflate();
            ButterKnife.bind(this, inflatedView);
        }
        // A fresh adapter on each show drops frames left over from the previous camera.
        resetPagerAdapter();
        this.videoPlayerLayout.setVisibility(View.VISIBLE);

        this.framesPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps two pages on each side of the current one built in memory.
        this.framesPager.setOffscreenPageLimit(2);
        // close() clears page-change listeners, balancing the one added here on every show.
        this.framesPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at zero, so position 0 with 5 frames reads "1/5".
                framesCount.setText(String.format("%d/%d", position + 1, loadedFramesCount));
            }
        });

        this.framesPager.setOnTouchListener((view, event) -> toggleHudVisibility(view,event));
        this.videoPlayerView.setOnTouchListener((view, event) -> toggleHudVisibility(view,event));
        int colorResMoveButtons = ContextCompat.getColor(androidView.getContext(), R.color.button_highlight_color);
        // Alpha 200 of 255 applied to the highlight colour's RGB gives the play icon a slightly
        // see-through tint.
        playButton.setImageDrawable(uiUtils.getIconDrawable(R.drawable.ic_play_arrow_white_48dp, Color.argb(200, Color.red(colorResMoveButtons), Color.green(colorResMoveButtons), Color.blue(colorResMoveButtons))));
        // The selector stays hidden until a single tap or a READY state fades it in.
        this.videoModeSelector.setVisibility(View.GONE);
    }

    final boolean toggleHudVisibility(View v, MotionEvent event) {
        // The detector's result goes back to the touch listener, so an event it reports as handled
        // is not passed on.
        return this.mDetector.onTouchEvent(event);
    }

    /**
     * Each view fades to alpha 0.99 or 0.01. A view becomes VISIBLE when its fade-in starts and
     * INVISIBLE when its fade-out ends, so it keeps its place in the layout throughout.
     */
    private void animateViewVisibility(boolean visible, View... views) {
        for (View view : views) {
            view.animate()
                    .alpha(visible ? 0.99f:0.01f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!visible) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (visible) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Registered only by setVideoMode. PLAYING hides the bars and shows the pause icon, READY
     * shows the bars with the play icon, LOOP and WAIT hide the play button, and only WAIT shows
     * the spinner.
     */
    final void handlePlayerStateChangedListener(VideoPlayerView.PlayerState state) {
        this.playerState = state;
        int colorResMoveButtons = ContextCompat.getColor(this.androidView.getContext(), R.color.button_highlight_color);
        // Same tint as the play icon set in show: alpha 200 over the highlight colour.
        int playButtonColor = Color.argb(200, Color.red(colorResMoveButtons), Color.green(colorResMoveButtons), Color.blue(colorResMoveButtons));
        switch (state) {
            case LOOP:
                this.playButton.setVisibility(View.INVISIBLE);
                showProgress(false);
                break;
            case PLAYING:
                animateViewVisibility(false, playButton, videoModeSelector, topBar, bottomBar);
                playButton.setImageDrawable(uiUtils.getIconDrawable(R.drawable.ic_pause_white_48dp, playButtonColor));
                showProgress(false);
                break;
            case PAUSED:
                playButton.setImageDrawable(uiUtils.getIconDrawable(R.drawable.ic_play_arrow_white_48dp, playButtonColor));
                showProgress(false);
                break;
            case READY:
                animateViewVisibility(true, playButton, videoModeSelector, topBar, bottomBar);
                playButton.setImageDrawable(uiUtils.getIconDrawable(R.drawable.ic_play_arrow_white_48dp, playButtonColor));
                showProgress(false);
                break;
            case WAIT:
                this.playButton.setVisibility(View.INVISIBLE);
                showProgress(true);
                break;
        }
        // Re-enables the button that handlePlayButton disabled, whichever state arrived.
        this.playButton.setEnabled(true);
    }

    @Override
    public void close() {
        this.open = false;
        this.videoPlayerView.stopAndReset();
        this.videoPlayerLayout.setVisibility(View.GONE);
        // Resetting the type here makes the next opening start in frames mode.
        this.selectedImageSourceType = ImageSourceType.IMAGES;
        this.framesPager.clearOnPageChangeListeners();
        if (null != this.closeHandler) {
            this.closeHandler.run();
        }
    }

    private void setVideoMode(ImageSourceProvider imageSourceProvider) {
        // Only video mode listens to player state; setFramesMode removes this listener.
        videoPlayerView.setOnPlayerStateChangedListener(state -> handlePlayerStateChangedListener(state));
        this.selectedImageSourceType = imageSourceProvider.getImageSourceType();
        // The active mode's icon is tinted with the highlight colour and the other is black.
        this.framesModeButton.setImageDrawable(this.uiUtils.getIconDrawable(R.drawable.ic_camera_roll_black_24dp, ContextCompat.getColor(this.androidView.getContext(), R.color.black)));
        this.videoModeButton.setImageDrawable(this.uiUtils.getIconDrawable(R.drawable.ic_videocam_black_24dp, ContextCompat.getColor(this.androidView.getContext(), R.color.button_highlight_color)));
        this.noPreviewMessage.setVisibility(View.GONE);
        this.videoPlayerView.setVisibility(View.VISIBLE);
        this.framesPager.setVisibility(View.GONE);
        this.framesCount.setVisibility(View.INVISIBLE);
        // Stops and resets the player before giving it the new provider, so earlier playback does
        // not carry over.
        this.videoPlayerView.stopAndReset();
        this.videoPlayerView.setImageSourceProvider(imageSourceProvider);
    }

    private void setFramesMode(ImageSourceProvider imageSourceProvider) {
        this.videoPlayerView.setOnPlayerStateChangedListener(null);
        this.selectedImageSourceType = imageSourceProvider.getImageSourceType();
        this.framesModeButton.setImageDrawable(this.uiUtils.getIconDrawable(R.drawable.ic_camera_roll_black_24dp, ContextCompat.getColor(this.androidView.getContext(), R.color.button_highlight_color)));
        this.videoModeButton.setImageDrawable(this.uiUtils.getIconDrawable(R.drawable.ic_videocam_black_24dp, ContextCompat.getColor(this.androidView.getContext(), R.color.black)));
        this.videoPlayerView.stopAndReset();
        this.videoPlayerView.setVisibility(View.GONE);
        this.framesCount.setVisibility(View.VISIBLE);
        this.framesPager.setVisibility(View.VISIBLE);
        // Frames mode hides the play button, and the tap handler leaves it out in this mode.
        this.playButton.setVisibility(View.GONE);
        this.framesAdapter.setImageSourceProvider(imageSourceProvider);
        // The count is read after the provider is handed over, so it reflects that provider's
        // frames.
        this.loadedFramesCount = this.framesAdapter.getCount();

        // With no frames, a new adapter is installed and given the same provider.
        // loadedFramesCount keeps the old adapter's count of 0.
        if (this.loadedFramesCount <= 0) {
            resetPagerAdapter();
            this.framesAdapter.setImageSourceProvider(imageSourceProvider);
        }

        int currentIndex;
        // The label is one-based: pager item 2 of 7 reads "3/7". With no frames the index is 0.
        if (this.loadedFramesCount > 0) {
            currentIndex = this.framesPager.getCurrentItem() + 1;
        } else
            currentIndex = 0;

        // Having no frames, or a PRE_ENROLL status, replaces the counter with the status message
        // and shows the no-preview panel.
        if (this.loadedFramesCount <= 0) {
            this.framesCount.setText(this.status.getMessage());
            this.noPreviewMessage.setVisibility(View.VISIBLE);
        } else if (CameraStatusSubType.PRE_ENROLL.equals(this.status.getSubType())) {
            this.framesCount.setText(this.status.getMessage());
            this.noPreviewMessage.setVisibility(View.VISIBLE);
        } else {
            this.framesCount.setText(String.format("%d/%d", currentIndex, this.loadedFramesCount));
            this.noPreviewMessage.setVisibility(View.GONE);
        }

        this.vodInProgress.setIndeterminate(false);
        // The bar's maximum is the expected frame count and its progress is the frames received,
        // so 12 received of 30 expected fills it to 40 percent.
        this.vodInProgress.setMax(imageSourceProvider.getIntProperty(ImageSourceType.ImagesKeys.EXPECTED_FRAMES_COUNT));
        this.vodInProgress.setProgress(imageSourceProvider.getIntProperty(ImageSourceType.ImagesKeys.FRAMES_COUNT));
    }

    @Override
    public void setMode(ImageSourceProvider imageSourceProvider) {
        // Any type other than VIDEO goes to frames mode.
        switch (imageSourceProvider.getImageSourceType()) {
            case VIDEO:
                setVideoMode(imageSourceProvider);
                break;
            default:
                setFramesMode(imageSourceProvider);
                break;
        }
    }

    @Override
    public ImageSourceType getSelectedImageSourceType() {
        return this.selectedImageSourceType;
    }

    @Override
    public void resetSelectedModeToDefault() {
        // Only changes the stored type; the display stays in its current mode until setMode runs.
        this.selectedImageSourceType = ImageSourceType.IMAGES;
    }

    @Override
    public void setCommands(Set<CameraCommand> availableCommands) {
        // A new popup and an emptied actions container let each call replace the previous command
        // set.
        this.popupMenu = new PopupMenu(this.androidView.getContext(), this.moreButton);
        Menu menu = this.popupMenu.getMenu();
        menu.clear();
        this.actionsContainer.removeAllViews();
        for (CameraCommand command : availableCommands) {
            // Action commands become icon buttons in the container; all other commands become
            // items in the overflow menu.
            if (command.isAction()) {
                final ImageButton view = (ImageButton) LayoutInflater.from(this.androidView.getContext()).inflate(R.layout.action_button, this.actionsContainer, false);
                view.setImageResource(command.getIcon());
                view.setContentDescription(this.androidView.getContext().getString(command.getName()));
                // The pair carries the view first and null second, which tells
                // executeCameraCommand to enable and disable the button rather than a menu item.
                view.setOnClickListener(clickedView -> executeCameraCommand(new Pair<>(view, null), command));
                this.actionsContainer.addView(view);
            } else {
                menu.add(command.getName()).setOnMenuItemClickListener(item -> {
                    executeCameraCommand(new Pair<View, MenuItem>(null, item), command);
                    return true;
                });
            }
        }
    }

    /**
     * Disables whichever sender is set when the command starts and re-enables it when the command
     * finishes. A failure shows the message as a long toast. The two onFinish overloads differ
     * only in whether the message is text or a string resource id.
     */
    private void executeCameraCommand(Pair<View, MenuItem> sender, CameraCommand command) {
        command.execute(new CameraCommand.Callback() {
            @Override
            public void onStart() {
                if (sender.first != null) {
                    sender.first.setEnabled(false);
                    // Starts the icon's animation only when the sender is an ImageView whose
                    // drawable is an AnimatedVectorDrawableCompat.
                    if (ImageView.class.isAssignableFrom(sender.first.getClass()) && AnimatedVectorDrawableCompat.class.isAssignableFrom(((ImageView) sender.first).getDrawable().getClass())) {
                        AnimatedVectorDrawableCompat d = (AnimatedVectorDrawableCompat) ((ImageView) sender.first).getDrawable();
                        d.start();
                    }
                } else {
                    sender.second.setEnabled(false);
                }
            }

            @Override
            public void onFinish(boolean success, String message) {
                if (!success)
                    Toast.makeText(CameraPlayerViewImpl.this.androidView.getContext(), message, Toast.LENGTH_LONG).show();
                if (sender.first != null) {
                    sender.first.setEnabled(true);
                } else {
                    sender.second.setEnabled(true);
                }
            }

            @Override
            public void onFinish(boolean success, int message) {

                if (!success)
                    Toast.makeText(CameraPlayerViewImpl.this.androidView.getContext(), message, Toast.LENGTH_LONG).show();
                if (sender.first != null) {
                    sender.first.setEnabled(true);
                } else {
                    sender.second.setEnabled(true);
                }
            }
        });
    }

    @OnClick(R.id.moreButton)
    public void handleMoreMenuClicked(View view) {
        // Does nothing until setCommands has built a menu.
        if (null != this.popupMenu)
            this.popupMenu.show();
    }

    @Override
    public void showProgress(boolean showProgress) {

        this.progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showVodInProgress(boolean showProgress) {
        this.vodInProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        // The spinner appears only while nothing is loaded: a value of true with 0 frames shows
        // it, and true with 5 frames hides it.
        this.progress.setVisibility(showProgress && this.loadedFramesCount <= 0 ? View.VISIBLE : View.GONE);
        // While frames are still loading, the video button is disabled and dimmed to half opacity.
        this.videoModeButton.setEnabled(!showProgress);
        this.videoModeButton.setAlpha(showProgress ? 0.5f : 1f);
    }

    private void resetPagerAdapter() {
        this.framesAdapter = new FramesAdapter();
        this.framesPager.setAdapter(this.framesAdapter);
    }

    @Override
    public void setOnCloseListener(Runnable handler) {
        this.closeHandler = handler;
    }

    @Override
    public void setSupportedImageSources(Set<ImageSourceType> supportedImageSourceTypes) {
        // Only makes buttons visible; a button whose type is missing from the set keeps whatever
        // visibility it already had.
        if (supportedImageSourceTypes.contains(ImageSourceType.VIDEO)) {
            this.videoModeButton.setVisibility(View.VISIBLE);
        }
        if (supportedImageSourceTypes.contains(ImageSourceType.IMAGES)) {
            this.framesModeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setImageSourceTypeSelectedListener(OnImageSourceTypeSelectedListener listener) {
        this.imageSourceTypeSelectedListener = listener;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void pause() {
        // The player field stays null until show() binds it, so calls made before that do nothing.
        if (null != this.videoPlayerView)
            this.videoPlayerView.pause();
    }

    public void stop() {
        if (null != this.videoPlayerView)
            this.videoPlayerView.stopAndReset();
    }


}
