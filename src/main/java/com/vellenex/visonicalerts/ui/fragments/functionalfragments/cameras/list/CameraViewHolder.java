/*
 * Binds one camera to a list row: setCamera fills the location, the zone text with partitions, a
 * status-dependent background and message, a preview image loaded through the shared Picasso
 * instance, and, for PIR cameras, a parsed timestamp. The status handlers share two flags that
 * carry over between binds of the same holder. previewInvalidateNeeded lets the busy handler evict
 * the cached preview once after a non-busy state. progressHiding lets a busy bind interrupt a
 * fade-out that is still running. Clicks report the last bound camera to the listener, if one is
 * set.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.CameraType;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class CameraViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "CameraViewHolder";

    protected final TextView date;
    protected final TextView time;
    protected final ImageView cameraPreview;
    protected final TextView location;
    protected final TextView zone;
    protected final TextView status;
    protected final View progressBar;

    private final UiUtils uiUtils;
    private final DateFormat dateFormat;
    private final View selectedMarker;
    private final View mainView;

    private OnCameraSelectedListener cameraSelectedListener;
    private Camera camera;

    /**
     * Set by every non-busy handler and cleared once the busy handler evicts the preview. A run of
     * busy binds therefore invalidates only on the first one after a non-busy state. It starts
     * false, so a holder whose first bind is busy does not invalidate.
     */
    private boolean previewInvalidateNeeded;

    /**
     * Last Target given to Picasso, kept so the next setCamera can cancel its pending load;
     * otherwise a recycled holder could receive the previous camera's bitmap.
     */
    private Target previewTarget;

    /**
     * True from the start of a fade-out until a fade-in replaces it; the bar stays VISIBLE while
     * fading, so this flag is how showProgressIfNotVisible knows to fade it back in.
     */
    private boolean progressHiding;

    public CameraViewHolder(View view) {
        super(view);
        date = view.findViewById(R.id.date);
        time = view.findViewById(R.id.time);
        cameraPreview = view.findViewById(R.id.camera_preview);
        location = view.findViewById(R.id.location);
        zone = view.findViewById(R.id.zone_number);
        status = view.findViewById(R.id.video_status_text);
        // Locale-aware medium date format, used only for the PIR timestamp's date part.
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(view.getContext());
        progressBar = view.findViewById(R.id.circular_progress_bar);
        mainView = view.findViewById(R.id.main_view);
        selectedMarker = view.findViewById(R.id.selected_marker);
        uiUtils = new UiUtils(view.getContext());

        ViewCompat.setBackground(progressBar, createShapeDrawable());

        // The camera field is read at click time, so the listener gets whichever camera was bound
        // last, or null before the first setCamera.
        view.setOnClickListener(view1 -> {
            if (cameraSelectedListener != null) {
                cameraSelectedListener.onCameraSelected(camera);
            }
        });
    }

    private GradientDrawable createShapeDrawable() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.WHITE);
        return d;
    }

    /**
     * The status handler runs before the preview load, so a busy camera's cache eviction happens
     * before Picasso is asked for the image and the row fetches a fresh preview.
     */
    public void setCamera(@NonNull Camera camera, boolean selected) {
        this.camera = camera;
        selectedMarker.setVisibility(selected ? View.VISIBLE : View.GONE);
        location.setText(camera.getLocation());
        CameraStatus cameraStatus = camera.getStatus();
        StringBuilder zoneTextContents = new StringBuilder(itemView.getContext().getString(R.string.zone_pattern, String.valueOf(camera.getZone())));

        // Partition text is appended only when the camera has a "partitions" list property;
        // otherwise the zone shows the pattern alone.
        camera.getListProperty("partitions").ifPresent(partitions -> {
            zoneTextContents.append(Partition.buildPartitionsString(partitions, itemView.getContext().getResources(), false, false, true));
        });
        zone.setText(zoneTextContents.toString());
        String previewPath = camera.getPreviewPath();
        switch (cameraStatus.getType()) {
            case BUSY:
                handleBusyStatus(camera, previewPath);
                break;
            case ERROR:
                handleErrorStatus(camera);
                break;
            case INFO:
                // INFO splits on sub type: ALARM_VIDEO gets the failed background, all other INFO
                // sub types go through handleInfoStatus.
                if (CameraStatusSubType.ALARM_VIDEO.equals(cameraStatus.getSubType())) {
                    handleAlarmStatus();
                } else {
                    handleInfoStatus(cameraStatus);
                }
                break;
        }

        if (previewTarget != null) {
            BaseDataManager.getPicassoInstance(itemView.getContext()).cancelRequest(previewTarget);
        }
        // The date text is cleared while loading, and onBitmapFailed writes the no-preview
        // message; NO_STORE keeps the response out of Picasso's disk cache.
        if (previewPath != null) {
            date.setText("");
            BaseDataManager.getPicassoInstance(itemView.getContext())
                    .load(previewPath)
                    .placeholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_videocam_black_24dp))
                    .error(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_videocam_off_black_24dp))
                    .networkPolicy(NetworkPolicy.NO_STORE)
                    .into(previewTarget = new Target() {
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            cameraPreview.setImageDrawable(placeHolderDrawable);
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // A real bitmap is cropped to fill, while the fallback icon at the
                            // else branch uses CENTER so it is not stretched.
                            cameraPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            cameraPreview.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            date.setText(R.string.no_preview);
                            cameraPreview.setImageDrawable(errorDrawable);
                        }
                    });
        } else {
            cameraPreview.setScaleType(ImageView.ScaleType.CENTER);
            cameraPreview.setImageResource(R.drawable.ic_videocam_off_black_24dp);
            date.setText(R.string.no_preview);
        }
        // Runs after the preview block, so a parsed PIR timestamp replaces the no-preview text set
        // synchronously above; a parse failure is only logged and leaves date and time as they
        // were.
        if (CameraType.PIR.equals(camera.getType())) {
            String dateString = camera.getStringProperty("timestamp");
            if (dateString != null) {
                try {
                    Date date = UiUtils.TIMESTAMP_FORMAT.parse(dateString);
                    this.date.setText(dateFormat.format(date));
                    this.time.setText(uiUtils.getDisplayTimeFormat().format(date));
                } catch (ParseException e) {
                    Log.d(TAG, "Can't parse timestamp", e);
                }
            }
        }
    }

    /**
     * Alarm video rows get the failed background but no message text, unlike the error handler.
     */
    private void handleAlarmStatus() {
        hideProgressIfVisible();
        previewInvalidateNeeded = true;
        mainView.setBackgroundResource(R.drawable.camera_item_failed_background);
    }

    private void handleInfoStatus(CameraStatus cameraStatus) {
        hideProgressIfVisible();
        previewInvalidateNeeded = true;
        // Only the PRE_ENROLL sub type writes the status message into the time field.
        if (CameraStatusSubType.PRE_ENROLL.equals(cameraStatus.getSubType())) {
            mainView.setBackgroundResource(R.drawable.camera_item_preenrolled_background);
            time.setText(cameraStatus.getMessage());
        } else {
            mainView.setBackgroundResource(R.drawable.camera_item_background);
        }
    }

    private void handleErrorStatus(@NonNull Camera camera) {
        hideProgressIfVisible();
        previewInvalidateNeeded = true;
        time.setText(camera.getStatus().getMessage());
        mainView.setBackgroundResource(R.drawable.camera_item_failed_background);
    }

    /**
     * Example: bind INFO then BUSY, and the flag set by INFO makes this evict previewPath; a
     * second BUSY bind skips eviction. A null previewPath leaves the flag set for a later bind.
     */
    private void handleBusyStatus(@NonNull Camera camera, String previewPath) {
        showProgressIfNotVisible();
        if (previewPath != null && previewInvalidateNeeded) {
            BaseDataManager.getPicassoInstance(itemView.getContext()).invalidate(previewPath);
            previewInvalidateNeeded = false;
        }
        time.setText(camera.getStatus().getMessage());
        date.setText("");
        mainView.setBackgroundResource(R.drawable.camera_item_in_progress_background);
    }

    private void showProgressIfNotVisible() {
        // Fades in when the bar is INVISIBLE or GONE, or when a fade-out is still running.
        // setListener(null) is needed because the animator keeps its listener across animate()
        // calls, and a leftover HideProgressListener would hide the bar at the end of this
        // fade-in.
        if (progressBar.getVisibility() != View.VISIBLE || progressHiding) {
            progressHiding = false;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setAlpha(0.01f);
            progressBar.animate().alpha(0.99f).setStartDelay(150).setDuration(1000).setListener(null);
        }
    }

    private void hideProgressIfVisible() {
        // Triggers for VISIBLE or GONE, so a repeat non-busy bind restarts the fade-out. The bar
        // goes INVISIBLE only when HideProgressListener sees the animation end.
        if (View.INVISIBLE != progressBar.getVisibility()) {
            progressHiding = true;
            progressBar.animate().setStartDelay(150).setDuration(1000).alpha(0.01f).setListener(new HideProgressListener());
        }
    }

    /**
     * Passing null stops row clicks from being reported.
     */
    public void setCameraSelectedListener(@Nullable OnCameraSelectedListener cameraSelectedListener) {
        this.cameraSelectedListener = cameraSelectedListener;
    }

    /**
     * Finishes a fade-out by setting the bar INVISIBLE, the state hideProgressIfVisible checks so
     * it does not start the fade-out again.
     */
    private class HideProgressListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animation.removeListener(this);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
