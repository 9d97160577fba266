/*
 * Lists user slots with ids from 1 up to at most 48 for the logged-in panel and opens an alias
 * dialog when a slot is tapped. The fragment opens a Realm when its view is created and closes it
 * in onDestroyView. afterBindViews first creates any missing UserSettings rows for ids 1..48, then
 * queries the rows in range sorted by id and gives them to an auto-updating adapter. Each row
 * shows a title built from the id and the alias or a "none" text. The static getUserAlias methods
 * read a single alias with their own short-lived Realm and fall back to the formatted user
 * pattern.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.databasemodel.UserSettings;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.module.functional.util.func.Function;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.ui.views.UserAliasPreferenceDialog;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class UserAliasesSettingsFragment extends BaseFunctionalFragment {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.default_recycler_view)
    RecyclerView usersListView;
    private Realm realm;
    /**
     * Loaded once and handed to every view holder, so all rows share the same drawable.
     */
    private Drawable userIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.toolbar_and_default_fullscreen_recycler;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public boolean isTopPanelEnabled() {
        return false;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened here and closed in onDestroyView, so the instance covers the whole lifetime of
        // the view and of the adapter's results.
        realm = Realm.getDefaultInstance();
        userIcon = ContextCompat.getDrawable(getActivity(), R.drawable.users_circle_user_icon);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        realm.close();
        super.onDestroyView();
    }

    @Override
    protected void afterBindViews(View view) {
        mToolbar.setNavigationIcon(mUiUtils.getIconDrawable(R.drawable.ic_person_50dp));
        usersListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Defaults to 48, and only a stored total from 1 to 47 lowers it. For example, a total of
        // 10 lists ids 1..10, while a total of 0 or of 64 lists ids 1..48.
        int usersCount = 48;
        if (mLoginPrefs.getTotalUsersCount() < usersCount
                && mLoginPrefs.getTotalUsersCount() > 0) {
            usersCount = mLoginPrefs.getTotalUsersCount();
        }

        // make sure we have users in DB which we use for User Alias selection
        checkAndInitUserSettings();
        // fill those users in RecyclerView
        RealmResults<UserSettings> userSettings = realm.where(UserSettings.class)
                .between("id", 1, usersCount)
                .equalTo("panelId", mLoginPrefs.getPanelId())
                .findAllSorted("id");
        // With autoUpdate set to true, the adapter refreshes whenever these Realm results change.
        UserSettingsAdapter adapter = new UserSettingsAdapter(userSettings, true, this::onUserSelected, userIcon);
        usersListView.setAdapter(adapter);
    }

    /**
     * Adds the alias dialog through the fragment manager that holds the parent fragment, so this
     * fragment must be nested. It returns null only to fit the Function signature.
     */
    final Object onUserSelected(UserSettings userSettings) {
        getParentFragment().getFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, UserAliasPreferenceDialog.newInstance(userSettings.getId()))
                .commit();

        return null;
    }


    /**
     * Reads user settings from database and creates the missing users 1..48 for the current panel
     */
    private void checkAndInitUserSettings() {
        // Each id is looked up separately and each missing row is created in its own transaction,
        // so the first run for a panel can perform up to 48 transactions.
        for (int i = 1; i <= 48; i++) {
            UserSettings user = realm.where(UserSettings.class)
                    .equalTo("id", i)
                    .equalTo("panelId", mLoginPrefs.getPanelId())
                    .findFirst();
            if (user == null) {
                // Copied into an effectively final local so that the lambda can capture it.
                final int userId = i;
                realm.executeTransaction(realm1 -> {
                    UserSettings userSettings = realm1.createObject(UserSettings.class);
                    userSettings.setId(userId);
                    userSettings.setPanelId(mLoginPrefs.getPanelId());
                });
            }
        }
    }

    public static String getUserAlias(Context context, LoginPrefs loginPrefs, String stringUserId) {
        // Throws NumberFormatException if stringUserId is not a decimal integer.
        int userId = Integer.parseInt(stringUserId);

        return getUserAlias(context, userId, loginPrefs.getPanelId());
    }

    public static String getUserAlias(Context context, int userId, String panelId) {
        // Opens and closes its own instance, so callers do not need the fragment's Realm.
        Realm realm = Realm.getDefaultInstance();
        UserSettings user = realm.where(UserSettings.class)
                .equalTo("id", userId)
                .equalTo("panelId", panelId)
                .findFirst();
        // The alias is read before realm.close(), because managed Realm objects cannot be accessed
        // after their Realm is closed.
        String alias = user != null ? user.getAlias() : null;
        realm.close();

        // A missing row and a null alias both fall back to user_pattern formatted with the id.
        return alias != null ? alias : context.getString(R.string.user_pattern, userId);
    }

    static class UserSettingsViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView summary;
        private final LinearLayout userSettingsBase;
        private final ImageView icon;
        private final Function<UserSettings, ?> onUserSelected;

        UserSettingsViewHolder(View itemView, Function<UserSettings, ?> onUserSelected, Drawable userIcon) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.title);
            summary = (TextView) itemView.findViewById(android.R.id.summary);
            userSettingsBase = (LinearLayout) itemView.findViewById(R.id.userSettingsBase);
            icon = (ImageView) itemView.findViewById(android.R.id.icon);
            // The icon is set once at creation because it is the same for every row.
            icon.setImageDrawable(userIcon);
            this.onUserSelected = onUserSelected;
        }

        public void setData(UserSettings userSettings) {
            Resources resources = itemView.getResources();
            title.setText(resources.getString(R.string.user_pattern, userSettings.getId()));
            summary.setText(userSettings.getAlias() == null ? resources.getString(R.string.none) : userSettings.getAlias());
            // The listener is reset on every bind, so a recycled holder reports the item it
            // currently shows.
            userSettingsBase.setOnClickListener(v -> onUserSelected.apply(userSettings));
        }
    }

    private static final class UserSettingsAdapter extends RealmRecyclerViewAdapter<UserSettings, UserSettingsViewHolder> {

        private final Function<UserSettings, ?> onUserSelected;
        private final Drawable userIcon;

        public UserSettingsAdapter(@Nullable OrderedRealmCollection<UserSettings> data, boolean autoUpdate, Function<UserSettings, ?> onUserSelected, Drawable userIcon) {
            super(data, autoUpdate);
            this.onUserSelected = onUserSelected;
            this.userIcon = userIcon;
        }

        @Override
        public UserSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.default_recycler_item, parent, false);
            return new UserSettingsViewHolder(itemView, onUserSelected, userIcon);
        }

        @Override
        public void onBindViewHolder(UserSettingsViewHolder holder, int position) {
            // Items come from the live query results, so the positions follow the id ordering of
            // the query.
            UserSettings userSettings = getItem(position);
            holder.setData(userSettings);
        }
    }
}
