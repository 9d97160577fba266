/*
 * Shows the away, home and disarm controls for one partition and keeps them in step with the
 * polled panel state. While resumed, the fragment listens for load callbacks from the shared
 * poll-state manager. Each finished load clears the button selection, reapplies the highlighted
 * state from the active-partition manager, and makes the matching button blink during exit or
 * entry delays. An arm tap either opens a dropdown of normal and instant variants or arms
 * directly, then marks an activating state and posts a 20-second revert. That revert restores the
 * earlier state with an error toast unless a later load reports the requested state first.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.PollStateDataManager;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.ui.ActivePartitionManager;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.adapters.DropDownListAdapter;
import com.vellenex.visonicalerts.utils.InternetConnectionHelper;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PanelStatusFragment extends BaseFragment implements DataLoadingSubject.DataLoadingCallbacks {

    /**
     * Item positions in the arm dropdowns. Both lists use the same order, so normal arming is
     * position 0 and the instant variant is position 1.
     */
    public static final int ARM_AWAY = 0;
    public static final int ARM_HOME = 0;
    public static final int ARM_INSTANT = 1;
    public static final int ARM_HOME_INSTANT = 1;

    private static final String TAG = "PanelStatusFragment";
    /**
     * How long a posted revert waits before giving up on a requested arm state: 20 * 1000 ms = 20
     * s, passed to Handler.postDelayed.
     */
    private static final int FORCE_ARM_ALLOWED_DELAY = 20 * 1000; // 20sec

    private View disarmButton;
    private View homeButton;
    private View awayButton;
    /**
     * Set while a tap on an arm button is being handled or its dropdown is open, so repeat taps
     * are ignored. It is cleared by the dismiss listener, or at the end of a click that shows no
     * popup.
     */
    private boolean mCreatingPopup;

    private PopupWindow.OnDismissListener mPopupOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mCreatingPopup = false;
        }
    };

    /**
     * Largest item width and height for each adapter. Each view creation builds two new adapters
     * in initArmButtons, so each one is measured once and the cached point is reused after that.
     */
    private HashMap<ListAdapter, Point> mListLayoutMeasurementsCache = new HashMap<>();
    private Partition mPartitionNumber;
    private ObjectAnimator mActiveAnimation;
    /**
     * The state whose button is blinking now. setButtonBlinking compares against it so that an
     * unchanged state does not restart the animation on every poll.
     */
    private Status.State mBlinkingState;
    @Nullable
    private StateRevertRunnable mRevertToPreviousStateRunnable;
    /**
     * Posts the delayed reverts on the looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_panel_status;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An animation left from an earlier view targets buttons that are about to be replaced. It
        // is cancelled and the blinking state is cleared, so the next load starts blinking on the
        // new buttons.
        cancelAnimation();
        mBlinkingState = null;
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A partition set through setPartitionNumber takes precedence. Otherwise it is read from
        // the saved state after recreation, or from the arguments on first creation; both bundles
        // use the key PARTITION written in onSaveInstanceState.
        if (mPartitionNumber == null) {
            Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
            mPartitionNumber = (Partition) arguments.getSerializable("PARTITION");
        }

        initArmButtons(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PARTITION", mPartitionNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are registered only while the fragment is resumed. The direct
        // dataFinishedLoading call paints the last known result without waiting for the next poll.
        getStateDataManager().addCallbacks(this);
        dataFinishedLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        getStateDataManager().removeCallbacks(this);
    }

    @Override
    public void dataStartedLoading() {

    }

    @Override
    public void dataFinishedLoading() {
        PollStateDataManager stateDataManager = getStateDataManager();
        // Nothing is repainted unless the last poll succeeded and the partition has a current
        // state. All selections are then cleared before the highlighted one is reapplied, so at
        // most one button stays selected.
        if (stateDataManager.getResult() == BaseStatusDataManager.Result.OK && getCurrentState() != null) {
            resetButtonsColor();

            Status.State highlightedState = getActivePartitionManager().getHighlightedState(mPartitionNumber);
            if (highlightedState != null) {
                colorizeActiveButtons(highlightedState);
            }


            // A pending revert is cancelled once the connected panel reports the requested state.
            // For example, armAway expects EXIT_DELAY_AWAY, and a poll returning EXIT_DELAY_AWAY
            // stops the 20 s timer.
            if (isPanelConnected() && mRevertToPreviousStateRunnable != null) {
                Status.State requiredState = mRevertToPreviousStateRunnable.mActivatingState;
                if (requiredState == stateDataManager.getState()) {
                    mHandler.removeCallbacks(mRevertToPreviousStateRunnable);
                    mRevertToPreviousStateRunnable = null;
                }
            }

            // Blinking is recomputed on every load; a null state stops it.
            setButtonBlinking(getActivePartitionManager().getBlinkingState(mPartitionNumber));


        }

    }

    /**
     * Only AWAY, HOME and DISARM map to a button; any other state leaves all buttons unselected.
     */
    private void colorizeActiveButtons(Status.State state) {
        switch (state) {
            case AWAY:
                awayButton.setSelected(true);
                break;
            case HOME:
                homeButton.setSelected(true);
                break;
            case DISARM:
                disarmButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void cancelAnimation() {
        if (mActiveAnimation != null) {
            mActiveAnimation.cancel();
            mActiveAnimation = null;
        }
    }

    /**
     * Exit delays make the matching arm button blink and the entry delay makes disarm blink. Any
     * other non-null state returns after the old animation is cancelled, but it is still recorded,
     * so repeated loads with that state do nothing.
     */
    private void setButtonBlinking(@Nullable Status.State activeState) {
        if (mBlinkingState != activeState) {
            cancelAnimation();
            mBlinkingState = activeState;
            if (activeState != null) {
                View blinkingView;
                switch (activeState) {

                    case EXIT_DELAY_AWAY:
                        blinkingView = awayButton;
                        break;
                    case EXIT_DELAY_HOME:
                        blinkingView = homeButton;
                        break;
                    case ENTRY_DELAY:
                        blinkingView = disarmButton;
                        break;
                    default:
                        return;
                }

                // Above API 16 the background animation is tried first, and any exception from it
                // falls back to an alpha pulse. Older versions go straight to alpha.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        mActiveAnimation = mUiUtils.animateButtonBackground(blinkingView);
                    } catch (Exception e) {
                        Log.e(TAG, "setButtonBlinking: can't animate background. using alpha instead", e);
                        mActiveAnimation = UiUtils.animateButtonAlpha(blinkingView);
                    }
                } else {
                    mActiveAnimation = UiUtils.animateButtonAlpha(blinkingView);
                }
            }
        }
    }

    private void initArmButtons(View view) {
        awayButton = view.findViewById(R.id.away_button);
        homeButton = view.findViewById(R.id.home_button);
        disarmButton = view.findViewById(R.id.disarm_button);

        // Each arm button gets its dropdown built once per view. The extra states passed are those
        // in which a tap is refused because the panel already holds that state.
        final ListPopupWindow armAwayPopup = createArmAwayPopup();
        awayButton.setOnClickListener(new ButtonWithPopupOnClickListener(armAwayPopup, Status.State.AWAY, Status.State.EXIT_DELAY_AWAY) {
            @Override
            void onSimpleTouch() {
                armAway();
            }
        });

        final ListPopupWindow armHomePopup = createArmHomePopup();
        homeButton.setOnClickListener(new ButtonWithPopupOnClickListener(armHomePopup, Status.State.HOME, Status.State.EXIT_DELAY_HOME) {
            @Override
            void onSimpleTouch() {
                armHome();
            }
        });

        // Disarm has no dropdown and no revert timer. It marks ENTRY_DELAY as activating, which
        // repaints at once, and then sends the request. Offline taps only show a toast, and every
        // tap refreshes the activity's last-activity time.
        disarmButton.setOnClickListener(v -> {
            if (!InternetConnectionHelper.isOnline(getContext())) {
                Toast.makeText(getContext(), R.string.cant_connect_no_internet, Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).updateLastActivityTime();

            } else {
                if (getMainFragment().isPanelInKnownState() && isPanelConnected()) {
                    setActivatingState(Status.State.ENTRY_DELAY);
                    getStateDataManager().disarm(mPartitionNumber);
                } else {
                    showPanelErrorMessage();
                }
                ((MainActivity) getActivity()).updateLastActivityTime();
            }
        });

        // No button is selected until the first load arrives.
        resetButtonsColor();

    }

    private void resetButtonsColor() {
        awayButton.setSelected(false);
        homeButton.setSelected(false);
        disarmButton.setSelected(false);
    }

    @NonNull
    private ListPopupWindow createArmAwayPopup() {
        // Item texts and icons come from parallel resource arrays, so both arrays must have the
        // same length and order as the position constants.
        String[] armAwayItems = getActivity().getResources().getStringArray(R.array.arm_away_items);
        int[] armAwayDrawables = UiUtils.getDrawablesResIdsArray(R.array.arm_away_drawables, getResources());
        final ListPopupWindow listPopupWindow = createListPopupWindow(awayButton, armAwayItems, armAwayDrawables);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0 arms normally and 1 arms instantly; other positions do nothing. The
                // popup is dismissed in every case, which also fires the dismiss listener and
                // clears mCreatingPopup.
                switch (position) {
                    case ARM_AWAY:
                        armAway();
                        break;
                    case ARM_INSTANT:
                        armAwayInstant();
                        break;
                    default:
                        break;
                }
                listPopupWindow.dismiss();
            }
        });

        return listPopupWindow;
    }

    @NonNull
    private ListPopupWindow createArmHomePopup() {
        String[] armHomeItems = getActivity().getResources().getStringArray(R.array.arm_home_items);
        int[] armHomeDrawables = UiUtils.getDrawablesResIdsArray(R.array.arm_home_drawables, getResources());
        final ListPopupWindow listPopupWindow = createListPopupWindow(homeButton, armHomeItems, armHomeDrawables);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Same mapping as the away list: position 0 arms home and 1 arms home instantly.
                switch (position) {
                    case ARM_HOME:
                        armHome();
                        break;
                    case ARM_HOME_INSTANT:
                        armHomeInstant();
                        break;
                    default:
                        break;
                }
                listPopupWindow.dismiss();
            }
        });

        return listPopupWindow;
    }


    /**
     * Each arm method sends its request first and then marks the exit-delay state as activating.
     * The normal and instant variants expect the same state, so the revert timer treats them
     * alike.
     */
    public void armAway() {
        getStateDataManager().armAway(mPartitionNumber);
        setActivatingStateAndPostStateRevert(Status.State.EXIT_DELAY_AWAY);
    }

    public void armAwayInstant() {
        getStateDataManager().armAwayInstant(mPartitionNumber);
        setActivatingStateAndPostStateRevert(Status.State.EXIT_DELAY_AWAY);
    }

    public void armHome() {
        getStateDataManager().armHome(mPartitionNumber);
        setActivatingStateAndPostStateRevert(Status.State.EXIT_DELAY_HOME);
    }

    public void armHomeInstant() {
        getStateDataManager().armHomeInstant(mPartitionNumber);
        setActivatingStateAndPostStateRevert(Status.State.EXIT_DELAY_HOME);
    }

    private boolean isPanelConnected() {
        return getStateDataManager().isConnected();
    }

    private PollStateDataManager getStateDataManager() {
        return getMainFragment().getStateDataManager();
    }

    /**
     * Records the requested state for this partition in the shared manager. A non-null state
     * repaints at once through dataFinishedLoading; null, which a revert can pass when no earlier
     * state was known, waits for the next load.
     */
    private void setActivatingState(@Nullable Status.State state) {
        getActivePartitionManager().setActivatingState(mPartitionNumber, state, false);
        if (state != null) {
            dataFinishedLoading();
        }
    }

    /**
     * Any earlier revert is removed first, so only the latest request can time out. A revert is
     * posted only when the panel is in a known state; it targets the stored previous state, or the
     * current state when there is none. The activating state is set afterwards in every case.
     */
    private void setActivatingStateAndPostStateRevert(Status.State activatingState) {
        MainFragment mainFragment = getMainFragment();
        if (mRevertToPreviousStateRunnable != null) {
            mHandler.removeCallbacks(mRevertToPreviousStateRunnable);
        }
        if (mainFragment.isPanelInKnownState()) {
            Status.State previousState = getActivePartitionManager().getPreviousState(mPartitionNumber);
            if (previousState == null) {
                previousState = getActivePartitionManager().getCurrentState(mPartitionNumber);
            }
            mRevertToPreviousStateRunnable = new StateRevertRunnable(activatingState, previousState) {
                @Override
                public void run() {
                    // The revert acts only if the fragment is visible when the 20 s elapse.
                    // Otherwise the field stays set, and the next matching load or arm request
                    // clears it.
                    if (isVisible()) {
                        super.run();
                        mRevertToPreviousStateRunnable = null;
                    }

                }
            };
            mHandler.postDelayed(mRevertToPreviousStateRunnable, FORCE_ARM_ALLOWED_DELAY);
        }
        setActivatingState(activatingState);
    }

    /**
     * Picks the not-connected message when the panel is disconnected, and the not-ready message
     * otherwise, which covers a panel in an unknown state.
     */
    private void showPanelErrorMessage() {
        if (!isPanelConnected()) {
            Toast.makeText(getMainFragment().getActivity(), R.string.panel_not_connected_message,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getMainFragment().getActivity(), R.string.panel_not_ready, Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    private ListPopupWindow createListPopupWindow(@NonNull View anchor, String[] items, int[] itemsDrawables) {
        DropDownListAdapter listAdapter = new DropDownListAdapter(getActivity(), items, itemsDrawables);
        Point measurements = getMeasurements(listAdapter);

        // The popup is modal, so it takes touches until it is dismissed.
        ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_background));
        listPopupWindow.setDropDownGravity(Gravity.START);
        listPopupWindow.setHeight(measurements.y * listAdapter.getCount());
        listPopupWindow.setWidth(measurements.x);
        listPopupWindow.setModal(true);
        listPopupWindow.setAdapter(listAdapter);
        listPopupWindow.setAnchorView(anchor);

        return listPopupWindow;
    }

    /**
     * Dims the activity behind the popup by setting FLAG_DIM_BEHIND with amount 0.25 on the popup
     * window's root layout params. From API 23 the list sits one view deeper, so its grandparent
     * is used. It is called after show(), when the list view exists.
     */
    private void dimBackgroundActivity(ListPopupWindow listPopupWindow) {
        View container;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container = (View) listPopupWindow.getListView().getParent().getParent();
        } else {
            container = (View) listPopupWindow.getListView().getParent();
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.25f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Measures every item without constraints and keeps the largest width and height. A view is
     * reused as convertView only while consecutive items share a view type, and a throwaway
     * FrameLayout serves as the parent during inflation. An empty adapter yields a 0 by 0 point.
     */
    private Point getMeasurements(ListAdapter adapter) {
        if (mListLayoutMeasurementsCache.get(adapter) == null) {
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            int maxWidth = 0;
            int maxHeight = 0;

            View itemView = null;
            int itemType = 0;

            ViewGroup mMeasureParent = null;
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                final int positionType = adapter.getItemViewType(i);
                if (positionType != itemType) {
                    itemType = positionType;
                    itemView = null;
                }

                if (mMeasureParent == null) {
                    mMeasureParent = new FrameLayout(getActivity());
                }

                itemView = adapter.getView(i, itemView, mMeasureParent);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);

                final int itemWidth = itemView.getMeasuredWidth();
                final int itemHeight = itemView.getMeasuredHeight();
                if (itemWidth > maxWidth) {
                    maxWidth = itemWidth;
                }
                if (itemHeight > maxHeight) {
                    maxHeight = itemHeight;
                }
            }
            mListLayoutMeasurementsCache.put(adapter, new Point(maxWidth, maxHeight));
        }
        return mListLayoutMeasurementsCache.get(adapter);
    }

    /**
     * Shared click handling for the arm buttons. It rejects offline taps and taps on a state
     * already held, requires a known and connected panel, and then either shows the dropdown or
     * calls onSimpleTouch.
     */
    private abstract class ButtonWithPopupOnClickListener implements View.OnClickListener {

        @Nullable
        private final ListPopupWindow mPopupWidow;
        /**
         * States in which this button counts as already active.
         */
        private final List<Status.State> mButtonStates;

        public ButtonWithPopupOnClickListener(@Nullable ListPopupWindow popupWidow, Status.State... buttonState) {
            mPopupWidow = popupWidow;
            mButtonStates = Arrays.asList(buttonState);
        }

        @Override
        public void onClick(View v) {
            if (!InternetConnectionHelper.isOnline(getContext())) {
                Toast.makeText(getContext(), R.string.cant_connect_no_internet, Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).updateLastActivityTime();
            } else {
                // mCreatingPopup is cleared on every path except a shown popup, where the dismiss
                // listener clears it instead. A second tap while the dropdown is open therefore
                // does nothing.
                if (!mCreatingPopup) {
                    mCreatingPopup = true;
                    boolean isActiveState;
                    // For the all-partitions view on a REST v3 login, a tap is refused only if
                    // every partition's state is one of this button's states; an empty status list
                    // also counts as active. Otherwise the pending activating state, or the
                    // current state when none is pending, is checked.
                    if (mPartitionNumber == Partition.ALL && mLoginPrefs.isRestV3Supported()) {
                        isActiveState = true;
                        if (mLoginPrefs.isRestV3Supported()) {
                            List<PartitionStatus> partitionsStatuses = getStateDataManager().getPartitionsStatuses();
                            for (PartitionStatus partition : partitionsStatuses) {
                                if (!mButtonStates.contains(partition.getState())) {
                                    isActiveState = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        isActiveState = mButtonStates.contains(getClickBlockingState(mPartitionNumber));
                    }

                    if (isActiveState) {
                        Toast.makeText(getMainFragment().getActivity(), R.string.cant_set_the_same_panel_state,
                                Toast.LENGTH_SHORT).show();
                    } else if (getMainFragment().isPanelInKnownState() && isPanelConnected()) {
                        // The dropdown is skipped, and the button arms directly, when the
                        // arm_by_simple_touch preference is on (default off) or when the partition
                        // manager says not to show it.
                        boolean armBySimpleTouch = PreferenceManager.getDefaultSharedPreferences(
                                getActivity()).getBoolean("arm_by_simple_touch", false);
                        if (!armBySimpleTouch && getActivePartitionManager().shouldShowDropdown(mPartitionNumber)) {
                            // The offset in integer pixels is (-popupHeight/2 -
                            // homeButtonHeight)/2 - padding/2. For example, height 224, button 96
                            // and padding 16 give (-112 - 96)/2 - 8 = -112, which lifts the list
                            // upward.
                            mPopupWidow.setVerticalOffset(
                                    (-mPopupWidow.getHeight() / 2 - homeButton.getHeight()) / 2 - getResources()
                                            .getDimensionPixelSize(R.dimen.dropdown_list_heading_trailing_extra_padding) / 2);
                            mPopupWidow.show();
                            dimBackgroundActivity(mPopupWidow);
                            mPopupWidow.setOnDismissListener(mPopupOnDismissListener);
                            // Returns with mCreatingPopup still set and without updating the
                            // activity time; the item click or dismiss handles the rest.
                            return;
                        } else {
                            onSimpleTouch();
                        }
                    } else {
                        showPanelErrorMessage();
                    }
                    mCreatingPopup = false;
                    ((MainActivity) getActivity()).updateLastActivityTime();
                }
            }
        }

        abstract void onSimpleTouch();
    }


    public void setPartitionNumber(Partition partitionNumber) {
        mPartitionNumber = partitionNumber;
    }

    private ActivePartitionManager getActivePartitionManager() {
        return getMainFragment().getActivePartitionManager();
    }

    private Status.State getCurrentState() {
        ActivePartitionManager manager = getActivePartitionManager();
        return manager.getCurrentState(mPartitionNumber);
    }

    /**
     * The state used to refuse a repeat tap: a pending activating state takes precedence over the
     * polled current state.
     */
    private Status.State getClickBlockingState(Partition number) {
        ActivePartitionManager manager = getActivePartitionManager();
        Status.State activatingState = manager.getActivatingState(number);
        if (activatingState == null) {
            activatingState = manager.getCurrentState(number);
        }
        return activatingState;
    }


    /**
     * Holds the requested state and the fallback state captured when the revert is posted. run
     * restores the fallback and shows a toast naming the state that could not be set.
     */
    private class StateRevertRunnable implements Runnable {
        final Status.State mActivatingState;
        final Status.State mPreviousState;
        private final String mErrorToastText;

        private StateRevertRunnable(Status.State activatingState, Status.State previousState) {
            mActivatingState = activatingState;
            mPreviousState = previousState;
            // The requested state is normalized before its name is looked up. The toast text is
            // built here, while the fragment can still resolve resources.
            Status.State normalizedState = ActivePartitionManager.normalizeState(mActivatingState);
            mErrorToastText = getString(R.string.cannot_set_state_format, getString(normalizedState.getStringId()));
        }

        @Override
        public void run() {
            setActivatingState(mPreviousState);
            Toast.makeText(getContext(), mErrorToastText, Toast.LENGTH_SHORT).show();
        }
    }
}
