/*
 * Shows a drag-sortable list of bottom menu entries, each with a toggle that hides or shows it,
 * and keeps the user's choices in the default shared preferences. The order is stored as one
 * semicolon-joined string of keys, and hidden entries as a string set. Dragging rewrites the
 * string, toggling rewrites the set, and each change is followed by initBottomPanel on the main
 * fragment. Two static readers turn these preferences into item lists: one drops hidden entries,
 * the other keeps them all for this editing list. Both remove the smart home entry when
 * isRestV4Supported is false, or when panel info is available and isPc1Panel is true.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.DataBindable;
import com.vellenex.visonicalerts.ui.adapters.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BottomMenuItemsFragment extends BaseFragment {
    private static final String TAG = "BottomMenuItemsFragment";

    private static final String MENU_ORDER = "menu_order";
    private static final String SKIPPED_ITEMS = "skipped_items";

    private static final String STATS_BUTTON_KEY = "stats_button_key";
    private static final String ALARMS_BUTTON_KEY = "alarms_button_key";
    private static final String DEVICES_BUTTON_KEY = "devices_button_key";
    private static final String CAMERAS_BUTTON_KEY = "cameras_button_key";
    private static final String EVENTS_BUTTON_KEY = "events_button_key";
    private static final String ALERTS_BUTTON_KEY = "alerts_button_key";
    private static final String TROUBLES_BUTTON_KEY = "troubles_button_key";
    private static final String SMART_HOME_BUTTON_KEY = "smart_home_button_key";
    private static final String KEYFOBS_BUTTON_KEY = "keyfobs_button_key";

    /**
     * Maps each stored key to its entry, so a saved key string resolves back to an id, title and
     * icon. The map is read-only after class init.
     */
    private static final Map<String,BottomMenuItem> BOTTOM_MENU_ITEMS =
            Collections.unmodifiableMap(new HashMap<String, BottomMenuItem>() {{
                put(STATS_BUTTON_KEY, new BottomMenuItem(STATS_BUTTON_KEY, R.id.statsButton,
                        R.string.main_screen, R.drawable.ic_main_screen));
                put(ALARMS_BUTTON_KEY, new BottomMenuItem(ALARMS_BUTTON_KEY, R.id.alarmsButton,
                        R.string.alarms, R.drawable.ic_alarms));
                put(DEVICES_BUTTON_KEY, new BottomMenuItem(DEVICES_BUTTON_KEY, R.id.devicesButton,
                        R.string.devices, R.drawable.ic_devices));
                put(CAMERAS_BUTTON_KEY, new BottomMenuItem(CAMERAS_BUTTON_KEY, R.id.camerasButton,
                        R.string.cameras, R.drawable.ic_video_events));
                put(EVENTS_BUTTON_KEY, new BottomMenuItem(EVENTS_BUTTON_KEY, R.id.eventsButton,
                        R.string.events, R.drawable.ic_events));
                put(ALERTS_BUTTON_KEY, new BottomMenuItem(ALERTS_BUTTON_KEY, R.id.alertsButton,
                        R.string.alerts, R.drawable.ic_alerts));
                put(TROUBLES_BUTTON_KEY, new BottomMenuItem(TROUBLES_BUTTON_KEY, R.id.troublesButton,
                        R.string.troubles, R.drawable.ic_troubles));
                put(SMART_HOME_BUTTON_KEY, new BottomMenuItem(SMART_HOME_BUTTON_KEY, R.id.smartHomeButton,
                        R.string.outputs, R.drawable.smart_home));
            }});
    private static final String SEPARATOR = ";";
    /**
     * Eight keys joined by ";". Its length is the yardstick getBottomMenuOrder uses to accept a
     * stored order.
     */
    private static final String DEFAULT_ORDER
            = STATS_BUTTON_KEY +
            SEPARATOR + ALARMS_BUTTON_KEY +
            SEPARATOR + DEVICES_BUTTON_KEY +
            SEPARATOR + CAMERAS_BUTTON_KEY +
            SEPARATOR + EVENTS_BUTTON_KEY +
            SEPARATOR + ALERTS_BUTTON_KEY +
            SEPARATOR + TROUBLES_BUTTON_KEY +
            SEPARATOR + SMART_HOME_BUTTON_KEY;


    /**
     * Created in onCreateView. Both the drag callback and the view holders read and reorder its
     * list.
     */
    private BottomMenuItemAdapter mAdapter;
    private SharedPreferences mSharedPreferences;

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;


    @Override
    public
    @NonNull
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRecyclerView is used a few lines below, so it must already be bound once the super call
        // returns.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new BottomMenuItemAdapter();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Log.d(TAG, "Skipped:" + mSharedPreferences.getStringSet(SKIPPED_ITEMS, new HashSet<String>()));
        // Uses the full order rather than the filtered one, so hidden entries stay in the list and
        // can be switched back on with their toggle.
        mAdapter.setData(getFullBottomMenuOrder(mSharedPreferences, this.mLoginPrefs));
        mRecyclerView.setAdapter(mAdapter);

        final ItemTouchHelper.Callback ithCallback = new ItemTouchHelper.Callback() {


            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical dragging is granted and no swipe directions, so the list can be
                // reordered but not swiped away.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The backing list is swapped before the adapter is notified, so the rows shown
                // and the data agree. An item dragged from position 2 to 3 trades places with the
                // item at 3.
                Collections.swap(mAdapter.getEditableData(), viewHolder.getAdapterPosition(), target.getAdapterPosition());
                mAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Rebuilds the whole order string from the adapter list after each single-step
                // move, with a separator after every key.
                StringBuilder newOrder = new StringBuilder();
                for (BottomMenuItem bottomMenuItem : mAdapter.getEditableData()) {
                    newOrder.append(bottomMenuItem.getKey()).append(SEPARATOR);
                }
                // A hidden smart home entry keeps its place at the end so the saved order stays
                // complete.
                if (newOrder.indexOf(SMART_HOME_BUTTON_KEY) < 0) {
                    newOrder.append(SMART_HOME_BUTTON_KEY).append(SEPARATOR);
                }
                // Drops the final separator, turning "a;b;" into "a;b".
                newOrder.delete(newOrder.length() - 1, newOrder.length());


                // apply() writes asynchronously, but the in-memory preferences already hold the
                // new order when initBottomPanel runs next.
                mSharedPreferences.edit().putString(MENU_ORDER, newOrder.toString()).apply();
                getMainFragment().initBottomPanel();
                return true;
            }
        };
        ItemTouchHelper ith = new ItemTouchHelper(ithCallback);
        ith.attachToRecyclerView(mRecyclerView);

        return result;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bottom_menu_items_list;
    }

    public static List<BottomMenuItem> getBottomMenuOrder(
            SharedPreferences sharedPreferences, LoginPrefs loginPrefs) {
        String order = sharedPreferences.getString(
                MENU_ORDER, DEFAULT_ORDER);
        // Any permutation of the eight default keys has the same length as DEFAULT_ORDER. A stored
        // string with a key missing or added has a different length, so it is removed from
        // preferences and the default is used instead.
        if (order.length() != DEFAULT_ORDER.length()) {
            sharedPreferences.edit().remove(MENU_ORDER).apply();
            order = DEFAULT_ORDER;
        }
        // This condition matches the one in getFullBottomMenuOrder, so both lists agree on whether
        // smart home appears.
        if(!loginPrefs.isRestV4Supported() || (loginPrefs.isPanelInfoAvailable() && loginPrefs.isPc1Panel())) {

            // Removing a key in the middle leaves a doubled separator: "a;smart;b" becomes "a;;b"
            // and then "a;b". A trailing key leaves "a;b;", whose empty last piece split discards.
            order = order.replace(SMART_HOME_BUTTON_KEY, "").replace(";;", ";");
            // The smart home key may have been first in the order
            if (order.startsWith(SEPARATOR)) {
                order = order.substring(SEPARATOR.length());
            }
        }
        String[] keys = order.split(";");
        List<BottomMenuItem> result = new ArrayList<>(keys.length);
        // This is the set the toggles in the editing list write to. An empty set means nothing is
        // hidden.
        Set<String> skippedItems = sharedPreferences.getStringSet(SKIPPED_ITEMS, new HashSet<String>());
        Log.d(TAG, "Skipped:" + sharedPreferences.getStringSet(SKIPPED_ITEMS, new HashSet<String>()));
        for (String key : keys) {
            // Hidden keys are left out here, so the returned list contains only the visible
            // entries.
            if (skippedItems.contains(key)) continue;
            result.add(BOTTOM_MENU_ITEMS.get(key));
        }

        return result;
    }

    public static List<BottomMenuItem> getFullBottomMenuOrder(
            SharedPreferences sharedPreferences, LoginPrefs loginPrefs) {
        // Unlike getBottomMenuOrder, this method has no length check and does not filter hidden
        // entries. It returns every key in the stored order, which lets the editing list show and
        // re-enable hidden items.
        String order = sharedPreferences.getString(
                MENU_ORDER, DEFAULT_ORDER);
        if(!loginPrefs.isRestV4Supported() || (loginPrefs.isPanelInfoAvailable() && loginPrefs.isPc1Panel())) {
            order = order.replace(SMART_HOME_BUTTON_KEY, "").replace(";;", ";");
            // The smart home key may have been first in the order
            if (order.startsWith(SEPARATOR)) {
                order = order.substring(SEPARATOR.length());
            }
        }
        String[] keys = order.split(";");
        List<BottomMenuItem> result = new ArrayList<>(keys.length);
        // Keys are resolved in stored order. Because the list is built from the same string the
        // drag callback writes, list positions line up with the saved order.
        for (String key : keys) {
            result.add(BOTTOM_MENU_ITEMS.get(key));
        }

        return result;
    }

    /**
     * An immutable entry: a stored key plus the view id, title string and icon resources used to
     * show it.
     */
    public static class BottomMenuItem {
        @IdRes
        private final int mId;
        @StringRes
        private final int mTitle;
        @DrawableRes
        private final int mIcon;

        private final String mKey;

        public BottomMenuItem(String key, @IdRes int id, @StringRes int title, @DrawableRes int icon) {
            mKey = key;
            mId = id;
            mTitle = title;
            mIcon = icon;
        }

        @IdRes
        public int getId() {
            return mId;
        }

        @StringRes
        public int getTitle() {
            return mTitle;
        }

        @DrawableRes
        public int getIcon() {
            return mIcon;
        }

        public String getKey() {
            return mKey;
        }
    }


    /**
     * The inner class shares the fragment's preferences, mRecyclerView and mUiUtils, and
     * BottomMenuItemsFragment's drag callback edits its data list directly.
     */
    private class BottomMenuItemAdapter extends BaseRecyclerViewAdapter<BottomMenuItem, BottomMenuItemAdapter.MenuItemViewHolder> {

        @Override
        protected MenuItemViewHolder getNewViewHolder(ViewGroup parent) {
            // Each row is inflated from the order-item layout and wrapped in a holder that finds
            // its title and toggle views once.
            return new MenuItemViewHolder(getViewFromLayout(R.layout.bottom_menu_order_item, parent));
        }

        public class MenuItemViewHolder extends RecyclerView.ViewHolder implements DataBindable<BottomMenuItem> {
            private TextView name;
            private ToggleButton enableDisableToggleButton;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.filter_name);
                enableDisableToggleButton = (ToggleButton) itemView.findViewById(R.id.enable_disable_toggle);
            }

            @Override
            public void bind(final BottomMenuItem data) {
                name.setText(data.getTitle());
                Drawable iconDrawable = mUiUtils.getIconDrawable(data.getIcon());
                // setCompoundDrawablesWithIntrinsicBounds takes absolute left and right slots. In
                // right-to-left layouts the icon goes in the right slot so it stays at the start
                // of the text.
                if (ViewCompat.getLayoutDirection(mRecyclerView) == View.LAYOUT_DIRECTION_RTL)
                    name.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
                else
                    name.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
                Set<String> skippedItems = mSharedPreferences.getStringSet(SKIPPED_ITEMS, new HashSet<String>());
                // The old listener is detached before setChecked. A recycled holder would
                // otherwise fire its previous item's listener and save that item's key to the
                // wrong state.
                enableDisableToggleButton.setOnCheckedChangeListener(null);
                // The toggle is on when the key is not in the hidden set; an absent set counts as
                // empty, so every toggle starts on.
                enableDisableToggleButton.setChecked(!skippedItems.contains(data.getKey()));
                enableDisableToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        Set<String> skippedItems = mSharedPreferences.getStringSet(SKIPPED_ITEMS, new HashSet<String>());
                        // The set returned by getStringSet must not be modified, so edits go into
                        // a copy. Writing a new set object is also what makes the changed value
                        // get stored.
                        HashSet<String> skippedItemsCopy = new HashSet<>(skippedItems);
                        // Switching off adds the key to the hidden set and switching on removes
                        // it. Adding a key already present or removing an absent one leaves the
                        // set unchanged.
                        if (!isChecked) {
                            skippedItemsCopy.add(data.getKey());
                        } else {
                            skippedItemsCopy.remove(data.getKey());
                        }
                        mSharedPreferences.edit().putStringSet(SKIPPED_ITEMS, skippedItemsCopy).apply();

                        // Runs after the hidden set is written, the same order of steps the drag
                        // callback uses for the menu order.
                        getMainFragment().initBottomPanel();
                        Log.d(TAG, "Skipped:" + mSharedPreferences.getStringSet(SKIPPED_ITEMS, new HashSet<String>()));
                    }
                });

            }

        }
    }
}
