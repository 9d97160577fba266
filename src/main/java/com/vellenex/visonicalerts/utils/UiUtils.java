package com.vellenex.visonicalerts.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.model.AlarmType;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.data.model.ZoneSubtype;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.KeyfobsFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * UI helpers. The static ones need no context; an instance reads colours, drawables and values
 * through the context (themed, e.g. an activity) it was made with.
 */
public class UiUtils {

    /**
     * Format of the date-time texts the panel sends, e.g. "2017-05-04 13:45:10". Not thread-safe:
     * use it on the main thread.
     */
    public static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static final int BLINK_HALF_PERIOD_MS = 500;
    private static final float BLINK_MIN_ALPHA = 0.3f;

    private final Context mContext;

    public UiUtils(Context context) {
        mContext = context;
    }

    /**
     * Pulses the view's alpha until the returned animator is cancelled; the alpha is then 1 again.
     */
    public static ObjectAnimator animateButtonAlpha(final View view) {
        return startBlinking(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, BLINK_MIN_ALPHA),
                () -> view.setAlpha(1f));
    }

    /**
     * Pulses the view's background to the highlight colour until the returned animator is
     * cancelled; the original background then comes back.
     */
    public ObjectAnimator animateButtonBackground(final View view) {
        final Drawable originalBackground = view.getBackground();
        ObjectAnimator animator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                Color.TRANSPARENT, getHighlightColor());
        return startBlinking(animator, () -> ViewCompat.setBackground(view, originalBackground));
    }

    private static ObjectAnimator startBlinking(ObjectAnimator animator, final Runnable onStop) {
        animator.setDuration(BLINK_HALF_PERIOD_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onStop.run();
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Starts (unless already running) or stops a view animation that makes the view blink.
     */
    public static void animateBlinkView(View view, boolean blink) {
        if (!blink) {
            view.clearAnimation();
        } else if (view.getAnimation() == null) {
            Animation animation = new AlphaAnimation(1f, BLINK_MIN_ALPHA);
            animation.setDuration(BLINK_HALF_PERIOD_MS);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            view.startAnimation(animation);
        }
    }

    /**
     * The state of the most active partition, the latest in Status.State's order (DISARM, armed,
     * then delays), so one armed partition leaves the panel in a known state. UNKNOWN when a
     * partition's state is unknown or there are none.
     */
    public static Status.State getAllPartitionsStatus(List<PartitionStatus> statuses) {
        if (statuses == null || statuses.isEmpty()) {
            return Status.State.UNKNOWN;
        }
        Status.State state = Status.State.DISARM;
        for (PartitionStatus status : statuses) {
            Status.State next = status.getState() != null ? status.getState() : Status.State.UNKNOWN;
            state = next.ordinal() > state.ordinal() ? next : state;
        }
        return state;
    }

    /**
     * True only when there are partitions and every one reports ready.
     */
    public static boolean getAllPartitionsReadyStatus(List<PartitionStatus> statuses) {
        if (statuses == null || statuses.isEmpty()) {
            return false;
        }
        for (PartitionStatus status : statuses) {
            if (!Boolean.TRUE.equals(status.getReadyStatus())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A plain ALARM is named by its zone's type (fire, gas and flood zones); other alarms by kind.
     */
    @StringRes
    public static int getStringIdForAlarmType(AlarmType alarm, String zoneType) {
        switch (alarm) {
            case TAMPER:
                return R.string.alarm_type_tamper;
            case PANIC:
                return R.string.alarm_type_panic;
            case EMERGENCY:
                return R.string.alarm_type_emergency;
            case FIRE:
                return R.string.alarm_type_fire;
            default:
                if ("FIRE".equals(zoneType)) {
                    return R.string.alarm_type_fire;
                } else if ("GAS".equals(zoneType)) {
                    return R.string.alarm_type_gas;
                } else if ("FLOOD".equals(zoneType)) {
                    return R.string.alarm_type_flood;
                }
                return R.string.alarm;
        }
    }

    @DrawableRes
    public static int getDeviceIcon(ZoneSubtype zoneSubtype, DeviceType deviceType) {
        if (KeyfobsFragment.KEYFOB_SUBTYPES.contains(zoneSubtype) || KeyfobsFragment.KEYFOB_TYPES.contains(deviceType)) {
            return R.drawable.ic_keyfobs;
        }
        if (deviceType == null) {
            return R.drawable.ic_devices;
        }
        switch (deviceType) {
            case ZONE:
                return R.drawable.ic_detectors;
            case WL_SIREN:
                return R.drawable.ic_sirens;
            case REPEATER:
                return R.drawable.ic_repeaters;
            case CAMERA:
                return R.drawable.ic_cameras;
            default:
                return R.drawable.ic_devices;
        }
    }

    /**
     * Keyfob subtypes are named as keyfobs; another subtype by its own text ("MOTION_CAMERA" gives
     * "Motion camera"); without one, by the device type.
     */
    public static String getDeviceName(ZoneSubtype zoneSubtype, DeviceType deviceType, Resources resources, String subtype) {
        if (KeyfobsFragment.KEYFOB_SUBTYPES.contains(zoneSubtype)) {
            return resources.getString(R.string.device_type_keyfob);
        }
        if (!Utils.isBlank(subtype)) {
            String words = subtype.trim().replace('_', ' ').toLowerCase(Locale.US);
            return Character.toUpperCase(words.charAt(0)) + words.substring(1);
        }
        return resources.getString(deviceType != null ? deviceType.getTextResource() : R.string.unknown);
    }

    public static int[] getDrawablesResIdsArray(@ArrayRes int arrayResId, Resources resources) {
        TypedArray typedArray = resources.obtainTypedArray(arrayResId);
        int[] result = new int[typedArray.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return result;
    }

    /**
     * The widest row the adapter makes, for sizing a popup list.
     */
    public static int measureContentWidth(Context context, ListAdapter adapter) {
        FrameLayout parent = new FrameLayout(context);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(unspecified, unspecified);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        return maxWidth;
    }

    /**
     * Colours the text and tints the compound drawables.
     */
    public static void setButtonColor(TextView button, @ColorInt int color) {
        button.setTextColor(color);
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                DrawableCompat.setTint(drawable, color);
            }
        }
    }

    /**
     * Colours the text and the compound drawables by state, e.g. checked or pressed.
     */
    public static void setListItemColor(TextView view, ColorStateList colors) {
        view.setTextColor(colors);
        Drawable[] drawables = view.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i] = DrawableCompat.wrap(drawables[i]).mutate();
                DrawableCompat.setTintList(drawables[i], colors);
            }
        }
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public static void setViewBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    public static void setChildViewsState(boolean enabled, View root, @IdRes int... ids) {
        for (int id : ids) {
            root.findViewById(id).setEnabled(enabled);
        }
    }

    public static void setChildViewsVisibility(int visibility, View root, @IdRes int... ids) {
        for (int id : ids) {
            root.findViewById(id).setVisibility(visibility);
        }
    }

    /**
     * Toasts what went wrong for any result but OK.
     */
    public void handleError(BaseStatusDataManager.Result result) {
        if (result != null && result != BaseStatusDataManager.Result.OK) {
            Toast.makeText(mContext, InternetConnectionHelper.isOnline(mContext)
                    ? R.string.server_error : R.string.no_internet_access, Toast.LENGTH_SHORT).show();
        }
    }

    public void handlePanelError(boolean isPanelConnected) {
        if (!isPanelConnected) {
            Toast.makeText(mContext, R.string.panel_not_connected_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The icon tinted with the theme's primary text colour.
     */
    public Drawable getIconDrawable(@DrawableRes int resId) {
        return getIconDrawable(resId, getTextColorPrimary());
    }

    public Drawable getIconDrawable(@DrawableRes int resId, @ColorInt int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, resId)).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * For float values kept as integer resources (format="float").
     */
    public float getFloatFromResources(int resId) {
        TypedValue value = new TypedValue();
        mContext.getResources().getValue(resId, value, true);
        return value.getFloat();
    }

    @ColorInt
    public int getHighlightColor() {
        return ContextCompat.getColor(mContext, R.color.button_highlight_color);
    }

    @ColorInt
    public int getButtonDefaultColor() {
        return ContextCompat.getColor(mContext, R.color.mainTextColor);
    }

    @ColorInt
    public int getTextColorPrimary() {
        TypedArray attributes = mContext.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
        return color;
    }

    /**
     * Time of day in the user's 12 or 24 hour setting.
     */
    public DateFormat getDisplayTimeFormat() {
        return android.text.format.DateFormat.getTimeFormat(mContext);
    }
}
