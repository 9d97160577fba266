/*
 * Hosts the main screen: a toolbar showing the panel state and connection status, a navigation
 * drawer, a row of bottom buttons and a container into which one child fragment at a time is
 * swapped. onAttach takes the poll-state and alarms data managers from a DataManagerCache and
 * registers this class as their callback; onResume and onPause start and stop their polling, and
 * each finished load arrives in dataFinishedLoading, which updates the toolbar texts, connection
 * icon, partition-change toasts, alarms badge and timer flag. Drawer entries, bottom buttons and
 * overflow menu items all end in replaceFragment, mostly through performActionFromId, which
 * remembers the last bottom action and sets top and bottom panel visibility per fragment. The
 * drawer header lists other known panels; choosing one writes it into the login prefs, checks the
 * server's versions and the panel's availability, and writes the current panel back from
 * mFallbackPanel when the switch is refused or fails.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.CheckServerVersion;
import com.vellenex.visonicalerts.data.ConnectionsStatusProvider;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.dao.RealmPanelStatusDAO;
import com.vellenex.visonicalerts.data.databasemodel.PanelStatus;
import com.vellenex.visonicalerts.data.datamanager.AlarmsDataManager;
import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.LoginDataManager;
import com.vellenex.visonicalerts.data.datamanager.NotificationDataManager;
import com.vellenex.visonicalerts.data.datamanager.PollStateDataManager;
import com.vellenex.visonicalerts.data.model.Alarm;
import com.vellenex.visonicalerts.data.model.AllowInstallerResponse;
import com.vellenex.visonicalerts.data.model.PanelInfo;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.model.Status;
import com.vellenex.visonicalerts.data.model.Versions;
import com.vellenex.visonicalerts.data.processmonitoring.ActionManager;
import com.vellenex.visonicalerts.ui.ActivePartitionManager;
import com.vellenex.visonicalerts.ui.AlarmsUiHelper;
import com.vellenex.visonicalerts.ui.BottomPanelContainer;
import com.vellenex.visonicalerts.ui.CanShowTimer;
import com.vellenex.visonicalerts.ui.HasTopPanel;
import com.vellenex.visonicalerts.ui.LoginListener;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.NavigationManager;
import com.vellenex.visonicalerts.ui.TopPanelManager;
import com.vellenex.visonicalerts.ui.adapter.DrawerAdapter;
import com.vellenex.visonicalerts.ui.adapters.PanelsAdapter;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlarmsParentFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlertsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.DevicesFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.EventsParentFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.KeyfobsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.SmartHomeFragmentStandalone;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.StatsFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.TimerFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.TroublesFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasFragment;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome.SmartHomeFragmentEmbedded;
import com.vellenex.visonicalerts.ui.fragments.settings.ApplicationSettingsFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.NotificationSettingsWrapperFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.UserAliasesSettingsFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.WiFiSetupFragment;
import com.vellenex.visonicalerts.ui.models.DrawerEntry;
import com.vellenex.visonicalerts.ui.models.DrawerSubEntry;
import com.vellenex.visonicalerts.ui.service.SirenService;
import com.vellenex.visonicalerts.ui.views.BadgeView;
import com.vellenex.visonicalerts.ui.views.UpdateAppDialog;
import com.vellenex.visonicalerts.utils.DataManagerCache;
import com.vellenex.visonicalerts.utils.InternetConnectionHelper;
import com.vellenex.visonicalerts.utils.PanelStatusUtils;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This fragment is responsible for showing bottom panel of main screen and containing
 * all functionality fragments, holding all necessary data managers, listeners and helper classes
 *
 */

public class MainFragment extends BaseFragment implements View.OnClickListener, MainActivity.BackButtonListener,
                                                          DataLoadingSubject.DataLoadingCallbacks, PopupMenu.OnMenuItemClickListener,
                                                          AlarmsUiHelper.AlarmsProvider, ConnectionsStatusProvider, NavigationManager {
    /**
     * Tag of the logout dialog in the child fragment manager; the logout button looks it up so
     * repeated taps do not stack a second dialog.
     */
    public static final String LOGOUT_FRAGMENT = "logout_fragment";

    public static final String ACTION_SMS_SENT = "com.vellenex.visonicalerts.ui.fragments.MainFragment.SMS_SENT";

    /**
     * Bundle key under which onSaveInstanceState stores the alarms and onCreate reads them back.
     */
    private static final String ALARM_DATA = "alarm_data";
    private static final String TAG = "MainFragment";

    /**
     * To not pop up TAP_TO_CONNECT, so that CONNECTING text is showed
     * 1000 * 60 = 60 seconds
     */
    private static final long TAP_TO_CONNECT_TIMEOUT = TimeUnit.MINUTES.toMillis(1);
    /**
     * MainFragment shows "Connecting..." for a minute after losing connection,
     * then shows tap to connect
     */
    private static final long CONNECTION_LOST_TIMEOUT = TimeUnit.MINUTES.toMillis(1);

    /**
     * Marker in getNewStateString for states that produce no toast line.
     */
    private static final int NO_RES_ID = -1;

    /**
     * Button placed last in the bottom row when not every menu item fits; its id R.id.more_button
     * makes onClick open the overflow popup instead of calling performActionFromId.
     */
    private static final BottomMenuItemsFragment.BottomMenuItem moreItem = new BottomMenuItemsFragment.BottomMenuItem("more_item", R.id.more_button,
                                                                                                                     R.string.more,
                                                                                                                     R.drawable.ic_more);


    /**
     * The view fields below are filled by MainFragment$$ViewBinder from fragment_main and set back
     * to null on unbind, so they are usable only while the view exists.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.connection_status_icon)
    ImageView mConnectionStatusImageView;

    @BindView(R.id.toolbar_title_text_flipper)
    ViewFlipper mToolbarTitleTextFlipper;

    @BindView(R.id.toolbar_title_text_1)
    TextView mToolbarTitleText1;

    @BindView(R.id.toolbar_title_text_2)
    TextView mToolbarTitleText2;

    @BindView(R.id.connection_status_text)
    TextView mConnectionStatusTextView;

    @BindView(R.id.bottom_panel)
    LinearLayout bottomPanel;

    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.drawer_menu)
    RecyclerView mDrawerNavigationView;

    @BindView(R.id.logoutButton)
    AppCompatTextView mLogoutButton;

    @BindView(R.id.header_view)
    ViewGroup headerView;

    /**
     * Popup holding the items that did not fit in the bottom row; onClick builds it on the first
     * tap of the More button and rebuilds it when that button is a different view.
     */
    private PopupMenu mOverflowPopup;
    /**
     * Tail of mMenuOrder shown in the popup; it is a subList view of mMenuOrder and is set only
     * when the row overflows.
     */
    private List<BottomMenuItemsFragment.BottomMenuItem> itemsInPopup;

    /**
     * The child fragments below are created on first use by the getters near the end of the class
     * and reused afterwards.
     */
    private StatsFragment mStatsFragment;

    private TroublesFragment mTroublesFragment;

    private AlertsFragment mAlertsFragment;

    private CamerasFragment mCamerasFragment;

    private DevicesFragment mDevicesFragment;

    private AlarmsParentFragment mAlarmsParentFragment;
    private AlarmsDataManager mAlarmDataManager;
    /**
     * Alarms counted as already seen. notifyAlarmsListener counts current alarms missing from this
     * set to size the badge; it stays null until the first non-empty alarm list or the first
     * delivery to an alarms-listening fragment.
     */
    @Nullable
    private Set<Alarm> mCachedData;
    private LogoutDialogFragment mLogoutDialogFragment;
    private KeyfobsFragment mKeyfobsFragment;
    private UserAliasesSettingsFragment mUserAliasesSettingsFragment;
    private NotificationSettingsWrapperFragment mNotificationSettingsWrapperFragment;
    private PollStateDataManager mPollStateDataManager;
    private SmartHomeFragmentStandalone mSmartHomeFragmentStandalone;
    private SmartHomeFragmentEmbedded mSmartHomeFragmentEmbedded;
    /**
     * The More button the popup was built for; initBottomPanel creates a new button, which makes
     * onClick build a new popup.
     */
    private View mPopupAnchorView;
    private ActivePartitionManager mActivePartitionManager;
    private EventsParentFragment mEventsParentFragment;
    private BottomMenuItemsFragment mBottomMenuItemsFragment;
    /**
     * Bottom menu order read from preferences in initBottomPanel; resetButtonsColor iterates it,
     * so it has to be set before any button is recoloured.
     */
    private List<BottomMenuItemsFragment.BottomMenuItem> mMenuOrder;
    private ApplicationSettingsFragment mApplicationSettingsFragment;

    public PollStateDataManager getStateDataManager() {
        return mPollStateDataManager;
    }

    /**
     * Id of the last bottom-button action. The 'general' drawer entry replays it and
     * initBottomPanel highlights it after rebuilding the row; it starts at statsButton, matching
     * the stats fragment shown first.
     */
    @IdRes
    private int previousFragmentButtonId = R.id.statsButton;


    /**
     * Badge on the alarms button, created the first time there are unseen alarms and then reused.
     */
    private BadgeView badgeView;

    private TopPanelManager mTopPanelManager;
    /**
     * Last top-panel visibility per fragment class, saved when a fragment is replaced and reused
     * when a fragment of the same class is shown again.
     */
    private Map<Class<? extends HasTopPanel>, Boolean> mTopPanelVisibilities = new HashMap<>();

    /**
     * Last single title text and last pair of title texts. The setters compare against them to
     * skip redundant updates, and each setter clears the other kind so that switching between one
     * text and two always redraws.
     */
    @Nullable
    private String mPreviousStatusText;
    @Nullable
    private String mPreviousStatusText1;
    @Nullable
    private String mPreviousStatusText2;

    /**
     * Partition statuses from the previous OK poll, compared with the new ones to toast state
     * changes; null until the first OK poll, so that poll never toasts.
     */
    private List<PartitionStatus> mCachedStatuses = null;

    /**
     * One listener instance is reused: dataFinishedLoading removes it from the status text at the
     * start of every pass and attaches it again only in the tap-to-connect case.
     */
    private final SendSmsOnClickListener mSendSmsOnClickListener = new SendSmsOnClickListener();
    /**
     * Time an SMS app was last opened for the wake-up message; null until then.
     */
    private Long mLastSmsSendingTime;
    /**
     * Connection-loss marker: -1 after a connected poll, the time of the first disconnected poll
     * after that, and null before any connected poll in this fragment.
     */
    private Long mLastConnectionLossTime;
    /**
     * Source of the shared data managers; other code reaches it through getDataManagerCache.
     */
    private DataManagerCache mDataManagerCache;
    private DrawerAdapter drawerAdapter;
    /**
     * The current panel as found among the known panels in initDrawerPanelInfoAndSwitcher;
     * restoreFallbackPanel writes it back to the login prefs when a panel switch does not go
     * through.
     */
    private PanelStatus mFallbackPanel;
    private PanelDateTimeFragment panelDateTimeFragment;
    private WiFiSetupFragment mWiFiSetupFragment;
    private NotificationDataManager mNotificationDataManager;


    /**
     * The data managers are obtained here rather than in onCreate because onCreate hands saved
     * alarms to mAlarmDataManager before calling super, so the manager must already exist;
     * registering this fragment as callback routes each load into dataFinishedLoading.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mDataManagerCache = new DataManagerCache(mLoginPrefs, getContext());

        mPollStateDataManager = mDataManagerCache.getPollStateDataManager();
        mPollStateDataManager.addCallbacks(this);
        // The poll manager calls logout through this handler.
        mPollStateDataManager.setLogoutHandler(this::logout);

        mAlarmDataManager = mDataManagerCache.getAlarmsDataManager();
        mAlarmDataManager.addCallbacks(this);

        // A new NotificationDataManager is created on every attach, and its saved notification
        // settings are sent each time.
        mNotificationDataManager = new NotificationDataManager(context, mLoginPrefs);
        mNotificationDataManager.sendSavedNotificationSettings();
    }

    /**
     * Clears the stored login, then pops the activity's back stack down to and including the
     * 'user_code_state' entry.
     */
    final void logout() {
        mLoginPrefs.login(null);

        getActivity()
        .getSupportFragmentManager()
        .popBackStack("user_code_state",
                      FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The siren service is started on every creation; starting a service that is already
        // running only delivers another start command to it.
        getActivity().startService(new Intent(getActivity(), SirenService.class));
        // Alarms saved by onSaveInstanceState under ALARM_DATA are handed back before the base
        // class runs.
        if (savedInstanceState != null) {
            ArrayList<Alarm> data = savedInstanceState.getParcelableArrayList(ALARM_DATA);
            mAlarmDataManager.setSaveData(data);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A fresh view starts with empty title texts, so the cached texts are cleared to make the
        // next setOneStatusText or setTwoStatusTexts call draw.
        mPreviousStatusText = mPreviousStatusText1 = mPreviousStatusText2 = null;

        // If an earlier panel switch left another panel's id in the prefs, this writes the
        // remembered current panel back; while mFallbackPanel is null nothing changes.
        restoreFallbackPanel();

        // A NullPointerException from isMasterUser is taken as missing login data: the user is
        // logged out and the drawer, toolbar and bottom panel setup below is skipped, leaving
        // mTopPanelManager null.
        try {
            mLoginPrefs.isMasterUser();
        }
        catch (NullPointerException e) {
            logout();
            return view;
        }

        // The bottom row is sized from bottomPanel's width, which is zero before the first layout,
        // so initBottomPanel waits for the first global layout; the listener removes itself so it
        // runs only once.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists from API 16 on; older versions
                            // only offer the deprecated name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            }
                            else {
                                view.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            }
                            initBottomPanel();
                        }
                    });
        }

        // Both managers must exist before replaceFragment, which reads and sets top-panel
        // visibility; the partition manager also receives poll callbacks, which onDestroyView
        // removes again.
        mTopPanelManager = new TopPanelManager(this, view);
        mActivePartitionManager = new ActivePartitionManager(mPollStateDataManager, mTopPanelManager, this);

        // Stats is the first screen, matching the initial previousFragmentButtonId.
        replaceFragment(getStatsFragment());

        mDrawerNavigationView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<DrawerEntry> drawerEntries = new ArrayList<>();
        // The drawer holds 'general', app settings with two sub-entries, and panel settings whose
        // sub-entries depend on login state, master-user role, REST v4 support and panel info.
        drawerEntries.add(new DrawerEntry(R.id.general_item, R.string.general, R.drawable.general, Collections.emptyList()));

        List<DrawerSubEntry> appSettingsSubEntries = new ArrayList<>();
        appSettingsSubEntries.add(new DrawerSubEntry(R.id.settings_item, R.string.settings, R.drawable.settings));
        appSettingsSubEntries.add(new DrawerSubEntry(R.id.menu_order_item, R.string.bottom_menu_order, R.drawable.bottom_menu_order));
        drawerEntries.add(new DrawerEntry(R.id.app_settings_item, R.string.app_settings, R.drawable.settings, appSettingsSubEntries));

        List<DrawerSubEntry> panelSettingsSubEntries = new ArrayList<>();
        panelSettingsSubEntries.add(new DrawerSubEntry(R.id.users_item, R.string.users, R.drawable.users));

        // Keyfobs appear when not logged in, or for a master user unless panel info is available
        // and marks a Pc1 panel.
        if (! mLoginPrefs.isLoggedIn() ||
            mLoginPrefs.isMasterUser() && (! mLoginPrefs.isPanelInfoAvailable() || ! mLoginPrefs.isPc1Panel())) {
            panelSettingsSubEntries.add(new DrawerSubEntry(R.id.keyfobs_item, R.string.keyfobs, R.drawable.ic_menu_keyfob));
        }

        // The outputs setup entry needs REST v4 and, as above, no panel info marking a Pc1 panel.
        if (mLoginPrefs.isRestV4Supported() && (! mLoginPrefs.isPanelInfoAvailable() || ! mLoginPrefs.isPc1Panel())) {
            panelSettingsSubEntries.add(
                    new DrawerSubEntry(R.id.smart_home_item, R.string.outputs_setup, R.drawable.smart_home_icon_for_drawer));
        }

        // Panel date and time needs REST v4 and either no login or a master user.
        if ((! mLoginPrefs.isLoggedIn() || mLoginPrefs.isMasterUser()) && mLoginPrefs.isRestV4Supported()) {
            panelSettingsSubEntries.add(
                    new DrawerSubEntry(R.id.panel_date_time_item, R.string.panel_date_time, R.drawable.ic_date_time_white_24dp));
        }

        PanelInfo panelInfo = mLoginPrefs.getPanelInfo();

        // panelInfo.model is read only after the master-user and REST v4 checks pass, since &&
        // stops at the first false operand.
        if (mLoginPrefs.isMasterUser() && mLoginPrefs.isRestV4Supported() && PanelStatusUtils.isPanelSupportsWifiSetup(panelInfo.model)) {
            panelSettingsSubEntries.add(new DrawerSubEntry(R.id.wifi_setup_item, R.string.wifi_setup, R.drawable.ic_wifi_white_24dp));
        }

        // Notifications are added for every user; the installer approval entry below only for a
        // master user with REST v4.
        panelSettingsSubEntries.add(new DrawerSubEntry(R.id.notifications_item, R.string.notifications, R.drawable.notification_drawer_icon));

        if (mLoginPrefs.isMasterUser() && mLoginPrefs.isRestV4Supported()) {
            panelSettingsSubEntries.add(new DrawerSubEntry(R.id.approve_installer_item, R.string.approve_installer, R.drawable.ic_work_white_24dp));
        }

        drawerEntries.add(new DrawerEntry(R.id.panel_settings_item, R.string.panel_settings, R.drawable.service, panelSettingsSubEntries));

        drawerAdapter = new DrawerAdapter(getActivity(), drawerEntries);
        mDrawerNavigationView.setAdapter(drawerAdapter);

        // Entries that expand a group, show the tooltip or open the installer dialog keep the
        // drawer open and leave the check mark where it was; every other choice closes the drawer
        // and checks itself.
        drawerAdapter.setNavigationItemSelectedListener(itemId -> {
            if (! (R.id.app_settings_item == itemId || R.id.panel_settings_item == itemId || R.id.show_tooltip_item == itemId || R.id.approve_installer_item == itemId)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                drawerAdapter.setCheckedItem(itemId);
            }

            switch (itemId) {
                case R.id.approve_installer_item:
                    showApproveRemoteInstallerDialog();
                break;

                // 'General' goes back to the last bottom-button screen through
                // performActionFromId, which also highlights that button again.
                case R.id.general_item:
                    performActionFromId(previousFragmentButtonId);
                    break;

                case R.id.keyfobs_item:
                    replaceFragment(getKeyfobsFragment());
                    break;

                // The bottom buttons are un-highlighted because the menu-order screen belongs to
                // none of them.
                case R.id.menu_order_item:
                    resetButtonsColor();
                    replaceFragment(getBottomMenuItemsFragment());
                    break;

                case R.id.notifications_item:
                    replaceFragment(getNotificationSettingsFragment());
                    break;

                case R.id.settings_item:
                    replaceFragment(getApplicationSettingsFragment());
                    break;

                case R.id.show_tooltip_item:
                    ((MainActivity) getActivity()).showTooltip();
                    break;

                case R.id.users_item:
                    replaceFragment(getUserAliasesSettingsFragment());
                    break;

                case R.id.smart_home_item:
                    replaceFragment(getSmartHomeFragmentStandalone());
                    break;

                case R.id.panel_date_time_item:
                    replaceFragment(getPanelDateTimeFragment());
                    break;

                case R.id.wifi_setup_item:
                    replaceFragment(getWiFiSetupFragment());
                    break;

                default:
                    // Unknown item
                    break;
            }
        });

        initDrawerPanelInfoAndSwitcher();

        Drawable drawable = mUiUtils.getIconDrawable(R.drawable.logout);
        mLogoutButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        UiUtils.setListItemColor(mLogoutButton, ContextCompat.getColorStateList(getActivity(), R.color.drawer_text_color_selector));

        // The tag lookup keeps repeated taps from showing more than one logout dialog; each tap
        // still counts as user activity.
        mLogoutButton.setOnClickListener(v -> {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Fragment fragment = getChildFragmentManager().findFragmentByTag(LOGOUT_FRAGMENT);
            if (fragment == null) {
                getLogoutDialogFragment().show(childFragmentManager, LOGOUT_FRAGMENT);
            }
            updateLastActivityTime();
        });

        // Any drawer movement counts as user activity through updateLastActivityTime.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, mToolbar, R.string.open_drawer,
                                                                 R.string.close_drawer) {
            @Override
            public void onDrawerStateChanged(int newState) {
                updateLastActivityTime();
                super.onDrawerStateChanged(newState);
            }
        };

        mDrawerLayout.addDrawerListener(toggle);
        // The navigation icon and its click handler are set by hand, and the click opens the
        // drawer; the toggle is used here as the drawer listener.
        mToolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
        mToolbar.setContentInsetStartWithNavigation(0);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
                updateLastActivityTime();
            }
        });

        // After the toolbar's layout, the title flipper is stretched to end at the left edge of
        // the top-panel toggle button; for example a flipper at left 72 px and a button at left
        // 900 px give a width of 828 px. The listener removes itself so this runs once, and the
        // new params are posted so the layout request happens after the current layout pass.
        mToolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                int rightEnd = mToolbar.findViewById(R.id.toggle_top_panel_visibility_button)
                                       .getLeft();
                ViewGroup.LayoutParams layoutParams = mToolbarTitleTextFlipper.getLayoutParams();
                layoutParams.width = rightEnd - mToolbarTitleTextFlipper.getLeft();
                mToolbar.removeOnLayoutChangeListener(this);

                mToolbar.post(() -> mToolbarTitleTextFlipper.setLayoutParams(layoutParams));
            }
        });

        updateLastActivityTime();

        return view;
    }

    /**
     * Asks for confirmation, then asks the poll manager to switch to programming mode and toasts
     * the outcome; a result other than the three checked shows no message.
     */
    private void showApproveRemoteInstallerDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.approve_installer)
                .setMessage(R.string.approve_installer_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    mPollStateDataManager.switchToProgrammingMode(o -> {
                        AllowInstallerResponse.Result result = (AllowInstallerResponse.Result) o;

                        if (AllowInstallerResponse.Result.SUCCEEDED.equals(result)) {
                            Toast.makeText(getActivity(), R.string.installer_access_granted, Toast.LENGTH_LONG).show();
                        } else if (AllowInstallerResponse.Result.FORBIDDEN.equals(result)) {
                            Toast.makeText(getActivity(), R.string.feature_disabled_on_server, Toast.LENGTH_LONG).show();
                        } else if (AllowInstallerResponse.Result.FAILED.equals(result)) {
                            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                        }
                    });
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void updateLastActivityTime() {
        ((MainActivity)getActivity()).updateLastActivityTime();
    }

    /**
     * Fills the drawer header with the current panel's id and alias and sets up the list of other
     * known panels, which takes the navigation list's place while its toggle is selected.
     */
    public void initDrawerPanelInfoAndSwitcher() {
        View panelInfo = headerView.findViewById(R.id.panel_info_container);
        panelInfo.setVisibility(View.VISIBLE);

        ((TextView) panelInfo.findViewById(R.id.panel_id)).setText(mLoginPrefs.getPanelId());
        ((TextView) panelInfo.findViewById(R.id.panel_alias)).setText(mLoginPrefs.getPanelAlias());

        RecyclerView availablePanelsRecyclerView = (RecyclerView) mDrawerLayout.findViewById(R.id.available_panels_list);
        View availablePanelsListToggle = headerView.findViewById(R.id.available_panels_list_toggle);

        availablePanelsListToggle.setOnClickListener(clickedView -> {
            // The toggle's selected state records whether the panel list is open; each click flips
            // it and swaps which list is visible.
            boolean showPanelsList = ! clickedView.isSelected();

            clickedView.setSelected(showPanelsList);

            availablePanelsRecyclerView.setVisibility(showPanelsList ? View.VISIBLE : View.GONE);
            mDrawerNavigationView.setVisibility(showPanelsList ? View.GONE : View.VISIBLE);

            // With the panel list open the navigation list gets weight 0 and wraps its content;
            // closed, it takes the remaining height through weight 1 and height 0.
            LinearLayout.LayoutParams navViewLayoutParams = (LinearLayout.LayoutParams) mDrawerNavigationView.getLayoutParams();
            navViewLayoutParams.weight = showPanelsList ? 0 : 1;
            navViewLayoutParams.height = showPanelsList ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;

            // The logout button is hidden while the panel list is open.
            mDrawerLayout.findViewById(R.id.logoutButton).setVisibility(! showPanelsList ? View.VISIBLE : View.GONE);
        });

        availablePanelsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PanelsAdapter panelsAdapter = new PanelsAdapter();
        availablePanelsRecyclerView.setAdapter(panelsAdapter);

        // The current panel is removed from the known panels and kept as mFallbackPanel, so the
        // list shows only panels to switch to; only the first entry with the current id is
        // removed.
        List<PanelStatus> allKnownPanels = new RealmPanelStatusDAO().findAllKnownPanels();

        String currentPanelId = mLoginPrefs.getPanelId();
        for (Iterator<PanelStatus> iterator = allKnownPanels.iterator(); iterator.hasNext();) {
            PanelStatus panelStatus = iterator.next();
            if (currentPanelId.equals(panelStatus.getPanelId())) {
                mFallbackPanel = panelStatus;
                iterator.remove();
                break;
            }
        }

        // With no other panels the toggle is hidden, so the list cannot be opened.
        if (allKnownPanels.isEmpty()) {
            availablePanelsListToggle.setVisibility(View.GONE);
        }

        panelsAdapter.setItems(allKnownPanels);

        panelsAdapter.setPanelClickListener((view, panelStatus) -> {
            // When offline only an error is shown and the prefs stay as they are.
            if (! InternetConnectionHelper.isOnline(getContext())) {
                showError(R.string.radio_is_turned_off);
            }
            else {
                String hostAddress = mLoginPrefs.getHostAddress();

                // The chosen panel's id, alias and database id go into the prefs before any server
                // call; the failure paths below write mFallbackPanel back.
                if (LoginFragment.isLoginDataValid(hostAddress, panelStatus.getPanelId())) {
                    mLoginPrefs.setPanelId(panelStatus.getPanelId());
                    mLoginPrefs.setPanelAlias(panelStatus.getPanelAlias());
                    mLoginPrefs.setDbPanelId(panelStatus.getId());

                    // A separate Retrofit client for the host's version endpoint, sharing the
                    // OkHttp client of the data managers.
                    CheckServerVersion checkServerVersion = new Retrofit.Builder()
                            .baseUrl(HttpUrl.parse("https://" + hostAddress))
                            .client(BaseDataManager.getOkHttpClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(CheckServerVersion.class);

                    showProgress();
                    // The clicked row is disabled until the version call ends, so the same row
                    // cannot start a second switch meanwhile.
                    view.setEnabled(false);

                    checkServerVersion.version().enqueue(new Callback<Versions>() {
                        @Override
                        public void onResponse(Call<Versions> call, Response<Versions> response) {
                            int code = response.code();

                            // Any status outside 200–299 is treated as an older server: the stored
                            // server versions become just "2.0" and the switch still goes on.
                            if (code >= HttpURLConnection.HTTP_MULT_CHOICE || code < HttpURLConnection.HTTP_OK) {
                                mLoginPrefs.setServerVersions(new String[]{"2.0"});
                            }
                            else {
                                Versions versionsResponse = response.body();

                                // This user message aborts the switch: an update dialog is shown,
                                // the current panel is written back and the row is enabled again.
                                if ("upgrade_to_connect_alarm".equalsIgnoreCase(versionsResponse.getUserMessage())) {
                                    UpdateAppDialog.makeUpdateToConnectAlarmDialog(getActivity()).show();
                                    restoreFallbackPanel();
                                    hideProgress();
                                    view.setEnabled(true);
                                    return;
                                }

                                // Otherwise the server's list of REST versions is stored as an
                                // array.
                                List<String> restVersions = versionsResponse.getRestVersions();
                                String[] versions = new String[restVersions.size()];
                                mLoginPrefs.setServerVersions(restVersions.toArray(versions));
                            }

                            // The availability check below runs only while the fragment is still
                            // visible.
                            if (! isVisible()) {
                                return;
                            }

                            LoginDataManager dataManager = new LoginDataManager(getContext(), mLoginPrefs);

                            dataManager.addCallbacks(new DataLoadingSubject.DataLoadingCallbacks() {
                                @Override
                                public void dataStartedLoading() {}

                                @Override
                                public void dataFinishedLoading() {
                                    // A refused switch puts the current panel back into prefs.
                                    if (dataManager.getResult() != BaseStatusDataManager.Result.OK) {
                                        restoreFallbackPanel();
                                    }
                                    // The panel is restored above even when the fragment is not
                                    // resumed; only the feedback below needs it resumed.
                                    if (! isResumed()) {
                                        return;
                                    }

                                    hideProgress();

                                    BaseStatusDataManager.Result result = dataManager.getResult();
                                    switch (result) {
                                        // Success is reported to the activity through
                                        // LoginListener.onPanelExists(true).
                                        case OK:
                                            ((LoginListener)getActivity()).onPanelExists(true);
                                            break;

                                        case NETWORK_PROBLEM:
                                            showError(R.string.host_is_unreachable);
                                            break;

                                        case HTTP_PROBLEM:
                                            // Each HTTP status code listed maps to its own
                                            // message; codes not listed show nothing.
                                            switch (dataManager.getCode()) {
                                                case 503:
                                                    showError(R.string.host_is_unreachable);
                                                    break;

                                                case 443:
                                                    showError(R.string.session_limit_message);
                                                    break;

                                                case 445:
                                                    showError(R.string.wrong_panel_id);
                                                    break;

                                                case 448:
                                                    showError(R.string.panel_is_not_authorized);
                                                    break;
                                            }

                                            break;

                                        case WRONG_PANEL_ID:
                                            showError(R.string.wrong_panel_id);
                                            break;

                                        case HOST_NOT_ACCESSIBLE:
                                            showError(R.string.wrong_host_address);
                                            break;
                                    }
                                }
                            });

                            // The check reports through the callbacks above; progress is hidden
                            // and the row enabled right after the check is started.
                            dataManager.checkPanelAvailability(panelStatus.getPanelId());
                            hideProgress();
                            view.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Call<Versions> call, Throwable t) {
                            // A failed version call writes the current panel back even when the
                            // fragment is hidden; the error and UI reset need it visible.
                            restoreFallbackPanel();
                            if (isVisible()) {
                                showError(R.string.host_is_unreachable);
                                hideProgress();
                                view.setEnabled(true);
                            }
                        }
                    });
                }
                else {
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Writes the remembered current panel's id, alias and database id into the login prefs; does
     * nothing while mFallbackPanel is null.
     */
    private void restoreFallbackPanel() {
        if (mFallbackPanel != null) {
            mLoginPrefs.setPanelId(mFallbackPanel.getPanelId());
            mLoginPrefs.setPanelAlias(mFallbackPanel.getPanelAlias());
            mLoginPrefs.setDbPanelId(mFallbackPanel.getId());
        }
    }

    private void showError(int errorTextResId) {
        Toast.makeText(getContext().getApplicationContext(), getString(errorTextResId), Toast.LENGTH_LONG)
             .show();
    }

    /**
     * The dialog is looked up by tag first, so repeated calls show at most one progress dialog.
     */
    private void showProgress() {
        Fragment progressDialog = getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (progressDialog == null) {
            new ProgressDialogFragment().show(getChildFragmentManager(), "ProgressDialogFragment");
        }
    }

    private void hideProgress() {
        Fragment progressDialog = getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
        // dismissAllowingStateLoss lets this run from network callbacks that can arrive after the
        // fragment state was saved.
        if (progressDialog != null) {
            ((DialogFragment) progressDialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Both managers poll only between onResume and onPause; the connection check runs first on
     * each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        mPollStateDataManager.checkConnectionStatus();
        mPollStateDataManager.startPolling();
        mAlarmDataManager.startPolling();

        if (! mLoginPrefs.getPanelId()
                         .isEmpty()) {
            // Action processing starts only when a panel id is stored, and onPause stops it again.
            ActionManager.INSTANCE.beginActionProcessing(getContext(), new Handler(), mLoginPrefs.getPanelId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mPollStateDataManager.stopPolling();
        mAlarmDataManager.stopPolling();
        ActionManager.INSTANCE.stopActionProcessingGracefully();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current alarms are saved here and given back to the alarms manager in onCreate.
        outState.putParcelableArrayList(ALARM_DATA, mAlarmDataManager.getSaveData());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mTopPanelManager is null only when onCreateView returned early after a logout; then
        // nothing was set up to clean.
        if (mTopPanelManager != null) {
            mTopPanelManager.clearUp();
            // Like the top panel, it stops hearing the polls that still complete after this view.
            mPollStateDataManager.removeCallbacks(mActivePartitionManager);
        }
    }

    /**
     * The visible child fragment gets the back press first; if it does not handle it, the logout
     * dialog is offered. The method returns true in every case, reporting the press as handled.
     */
    @Override
    public boolean onBackButtonPressed() {
        Fragment fragment = getActiveFunctionalFragment();
        if (! (fragment instanceof MainActivity.BackButtonListener) || ! ((MainActivity.BackButtonListener) fragment).onBackButtonPressed()) {
            getLogoutDialogFragment().show(getChildFragmentManager(), null);
        }
        return true;
    }

    public boolean isPanelInKnownState() {
        return mPollStateDataManager.getState() != Status.State.UNKNOWN;
    }


    /**
     * When a visible child fragment listens for alarms it receives the current list, and
     * mCachedData is reset to that list, marking them seen. Otherwise the badge on the alarms
     * button shows how many current alarms are missing from mCachedData: seen {A, B} and current
     * {A, B, C, D} give 2, while current {A} gives 0 and hides the badge. Matching uses Alarm's
     * equals and hashCode.
     */
    @Override
    public void notifyAlarmsListener() {
        Fragment fragment = getActiveFunctionalFragment();
        // The first non-empty alarm list seeds the set, so alarms present before any listener saw
        // them produce no badge.
        if (mCachedData == null && mAlarmDataManager.getData() != null && mAlarmDataManager.getData()
                                                                                          .size() > 0) {
            mCachedData = new HashSet<>();
            mCachedData.addAll(mAlarmDataManager.getData());
        }

        if (fragment instanceof AlarmsUiHelper.AlarmsListener) {
            ((AlarmsUiHelper.AlarmsListener) fragment).onAlarmsUpdated(mAlarmDataManager.getData());
            if (mCachedData != null) {
                mCachedData.clear();
            }
            else {
                mCachedData = new HashSet<>();
            }
            if (mAlarmDataManager.getData() != null && mAlarmDataManager.getData()
                                                                        .size() > 0)
                mCachedData.addAll(mAlarmDataManager.getData());
        }
        else {
            int difference = 0;
            // Without a seen set the difference stays 0 and the badge is hidden.
            if (mAlarmDataManager.getData() != null && mCachedData != null) {
                for (Alarm alarm : mAlarmDataManager.getData()) {
                    if (! mCachedData.contains(alarm)) {
                        difference++;
                    }
                }
            }
            // The badge needs the view and the alarms button; when that button sits in the popup,
            // no badge is shown.
            if (isVisible()) {
                View alarmsButton = getView().findViewById(R.id.alarmsButton);
                if (alarmsButton != null) {
                    if (difference == 0) {
                        if (badgeView != null) {
                            badgeView.hide();
                        }
                    }
                    else {
                        if (badgeView == null) {
                            badgeView = new BadgeView(getActivity(), alarmsButton);
                        }
                        badgeView.setText(String.valueOf(difference));
                        badgeView.show();
                    }
                }
            }
        }
    }

    /**
     * Returns the first visible BaseFunctionalFragment among the child fragments, or null; a
     * fragment whose replace has not run yet is not visible and is not found.
     */
    @Nullable
    private BaseFunctionalFragment getActiveFunctionalFragment() {
        if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseFunctionalFragment && fragment.isVisible()) {
                return (BaseFunctionalFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Rebuilds the bottom row with as many buttons as fit at the minimum button width, in the
     * saved menu order; when not all fit, the last slot becomes More and the rest go to the popup.
     * Example: width 1080 px and minimum 200 px give 5 slots, so with 8 items items 0–3 get
     * buttons, items 4–7 go to the popup and More takes the fifth slot.
     */
    public void initBottomPanel() {
        if (bottomPanel == null) {
            return;
        }

        bottomPanel.removeAllViews();
        Resources r = getResources();
        // COMPLEX_UNIT_PX returns the value unchanged, so this is the resource's pixel size as a
        // float.
        float buttonMinWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                                                         getResources().getDimensionPixelSize(R.dimen.bottom_panel_button_min_width),
                                                         r.getDisplayMetrics());

        int panelWidth = bottomPanel.getWidth();
        // The int cast floors, so a partly fitting button is not counted.
        int numberOfButtons = (int) ((float) panelWidth / buttonMinWidth);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mMenuOrder = BottomMenuItemsFragment.getBottomMenuOrder(preferences, mLoginPrefs);

        if (numberOfButtons < mMenuOrder.size()) {
            for (int i = 0; i < numberOfButtons - 1; i++) {
                bottomPanel.addView(getBottomMenuItemView(mMenuOrder.get(i)));
            }
            itemsInPopup = mMenuOrder.subList(numberOfButtons - 1, mMenuOrder.size());
            bottomPanel.addView(getBottomMenuItemView(moreItem));
        }
        else {
            for (int i = 0; i < mMenuOrder.size(); i++) {
                bottomPanel.addView(getBottomMenuItemView(mMenuOrder.get(i)));
            }
        }

        // The last chosen button is highlighted again because the rebuilt row starts with fresh
        // buttons.
        if (getView() != null && getView().findViewById(previousFragmentButtonId) != null) {
            AppCompatButton button = ((AppCompatButton) getView().findViewById(previousFragmentButtonId));
            UiUtils.setButtonColor(button, mUiUtils.getHighlightColor());
            button.setAlpha(mUiUtils.getFloatFromResources(R.integer.highlighted_buttons_alpha));
        }

        colorizeButtonById(previousFragmentButtonId);

        // This only adds items to a popup that already exists; while mOverflowPopup is null,
        // onClick fills a new one.
        tryInitPopupMenu(mOverflowPopup, itemsInPopup);
    }

    /**
     * Each button is inflated without attaching and gets the item's title, a top icon tinted with
     * the primary text colour, and the item's id, which performActionFromId switches on. Wrapping
     * and mutating the drawable keeps the tint from spreading to other users of the same drawable,
     * and a null transformation method shows the title as written rather than in capitals.
     */
    private AppCompatButton getBottomMenuItemView(BottomMenuItemsFragment.BottomMenuItem item) {
        AppCompatButton button = (AppCompatButton) LayoutInflater.from(getActivity())
                                                                 .inflate(R.layout.bottom_panel_item, bottomPanel, false);
        button.setText(item.getTitle());

        Drawable drawable = ContextCompat.getDrawable(getActivity(), item.getIcon());
        assert drawable != null;
        drawable = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTint(drawable, mUiUtils.getTextColorPrimary());
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        button.setId(item.getId());
        button.setOnClickListener(this);
        button.setTransformationMethod(null);

        button.setSelected(true);

        return button;
    }

    @Override
    public void onClick(View v) {
        // The popup is built when there is none yet or when the More button is a new view after
        // initBottomPanel; every other button goes through performActionFromId.
        if (v.getId() == R.id.more_button) {
            if (mOverflowPopup == null || mPopupAnchorView != v) {
                mPopupAnchorView = v;

                mOverflowPopup = new PopupMenu(getActivity(), v);
                tryInitPopupMenu(mOverflowPopup, itemsInPopup);
                mOverflowPopup.setOnMenuItemClickListener(this);
            }
            mOverflowPopup.show();
        }
        else {
            performActionFromId(v.getId());
        }

        updateLastActivityTime();
    }

    /**
     * Appends one entry per item, in group 1, with the item's id and the order i + 1, so the popup
     * lists them as in the menu order; a null popup is left as it is.
     */
    private static void tryInitPopupMenu(@Nullable PopupMenu overflowPopup, List<BottomMenuItemsFragment.BottomMenuItem> itemsInPopup) {
        if (overflowPopup != null) {
            Menu menu = overflowPopup.getMenu();
            for (int i = 0; i < itemsInPopup.size(); i++) {
                BottomMenuItemsFragment.BottomMenuItem menuItem = itemsInPopup.get(i);
                menu.add(1, menuItem.getId(), i + 1, menuItem.getTitle());
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup entries carry the same ids as bottom buttons, so they take the same path.
        return performActionFromId(item.getItemId());
    }

    public boolean performActionFromId(@IdRes int id) {
        return performActionFromId(id, null);
    }

    /**
     * Records id as the last bottom action, highlights its button when it is in the row, and swaps
     * in the matching fragment; ids other than the cases below throw. Most cases also check the
     * 'general' drawer entry, while keyfobs and smart home leave the drawer check as it was;
     * bundle reaches only the cameras and events fragments.
     */
    public boolean performActionFromId(@IdRes int id, Bundle bundle) {
        updateLastActivityTime();

        previousFragmentButtonId = id;
        colorizeButtonById(id);

        switch (id) {
            case R.id.alarmsButton:
                // Opening the alarms screen hides the badge at once.
                if (badgeView != null) {
                    badgeView.hide();
                }
                replaceFragment(getAlarmsParentFragment());
                drawerAdapter.setCheckedItem(R.id.general_item);
                break;

            case R.id.troublesButton:
                replaceFragment(getTroublesFragment());
                drawerAdapter.setCheckedItem(R.id.general_item);
                break;

            case R.id.keyfobsButton:
                replaceFragment(getKeyfobsFragment());
                break;

            case R.id.statsButton:
                replaceFragment(getStatsFragment());
                drawerAdapter.setCheckedItem(R.id.general_item);
                break;

            case R.id.alertsButton:
                replaceFragment(getAlertsFragment());
                drawerAdapter.setCheckedItem(R.id.general_item);
                break;

            case R.id.camerasButton: {
                CamerasFragment camerasFragment = getCameraParentFragment();
                camerasFragment.setArgs(bundle);
                replaceFragment(camerasFragment);
                drawerAdapter.setCheckedItem(R.id.general_item);
                break;
            }

            case R.id.smartHomeButton:
                replaceFragment(getSmartHomeFragmentEmbedded());
                break;

            case R.id.eventsButton: {
                EventsParentFragment eventsParentFragment = getEventsParentFragment();
                eventsParentFragment.setArgs(bundle);
                replaceFragment(eventsParentFragment);
                drawerAdapter.setCheckedItem(R.id.general_item);
                break;
            }

            case R.id.devicesButton:
                replaceFragment(getDevicesFragment());
                drawerAdapter.setCheckedItem(R.id.general_item);
                break;

            default:
                throw new RuntimeException("Unknown id:" + id);
        }
        return true;
    }

    /**
     * Every button of mMenuOrder returns to the default colour and alpha, then the button with
     * this id, if it is in the view, gets the highlight colour and alpha; an id that lives only in
     * the popup leaves no button highlighted.
     */
    private void colorizeButtonById(@IdRes int id) {
        resetButtonsColor();
        if (getView() != null && getView().findViewById(id) != null) {
            AppCompatButton button = ((AppCompatButton) getView().findViewById(id));
            UiUtils.setButtonColor(button, mUiUtils.getHighlightColor());
            button.setAlpha(mUiUtils.getFloatFromResources(R.integer.highlighted_buttons_alpha));
        }
    }

    /**
     * Each getter below creates its fragment on first use and returns the same instance
     * afterwards, so coming back to a screen reuses the earlier fragment object.
     */
    @NonNull
    private LogoutDialogFragment getLogoutDialogFragment() {
        return mLogoutDialogFragment == null ? mLogoutDialogFragment = new LogoutDialogFragment() : mLogoutDialogFragment;
    }
    @NonNull
    private KeyfobsFragment getKeyfobsFragment() {
        return mKeyfobsFragment == null ? mKeyfobsFragment = new KeyfobsFragment() : mKeyfobsFragment;
    }

    @NonNull
    private TroublesFragment getTroublesFragment() {
        return mTroublesFragment == null ? mTroublesFragment = new TroublesFragment() : mTroublesFragment;
    }

    @NonNull
    private AlertsFragment getAlertsFragment() {
        return mAlertsFragment == null ? mAlertsFragment = new AlertsFragment() : mAlertsFragment;
    }

    @NonNull
    private CamerasFragment getCameraParentFragment() {
        return mCamerasFragment == null ? mCamerasFragment = new CamerasFragment() : mCamerasFragment;
    }

    @NonNull
    private DevicesFragment getDevicesFragment() {
        return mDevicesFragment == null ? mDevicesFragment = new DevicesFragment() : mDevicesFragment;
    }

    @NonNull
    private AlarmsParentFragment getAlarmsParentFragment() {
        return mAlarmsParentFragment == null ? mAlarmsParentFragment = new AlarmsParentFragment() : mAlarmsParentFragment;
    }

    @NonNull
    private BottomMenuItemsFragment getBottomMenuItemsFragment() {
        return mBottomMenuItemsFragment == null ? mBottomMenuItemsFragment = new BottomMenuItemsFragment() : mBottomMenuItemsFragment;
    }

    @NonNull
    private UserAliasesSettingsFragment getUserAliasesSettingsFragment() {
        return mUserAliasesSettingsFragment == null ? mUserAliasesSettingsFragment = new UserAliasesSettingsFragment() : mUserAliasesSettingsFragment;
    }

    @NonNull
    private NotificationSettingsWrapperFragment getNotificationSettingsFragment() {
        return mNotificationSettingsWrapperFragment == null ? mNotificationSettingsWrapperFragment = new NotificationSettingsWrapperFragment() : mNotificationSettingsWrapperFragment;
    }

    @NonNull
    private SmartHomeFragmentEmbedded getSmartHomeFragmentEmbedded() {
        return mSmartHomeFragmentEmbedded == null ? mSmartHomeFragmentEmbedded = new SmartHomeFragmentEmbedded() : mSmartHomeFragmentEmbedded;
    }

    @NonNull
    private SmartHomeFragmentStandalone getSmartHomeFragmentStandalone() {
        return mSmartHomeFragmentStandalone == null ? mSmartHomeFragmentStandalone = new SmartHomeFragmentStandalone() : mSmartHomeFragmentStandalone;
    }

    @NonNull
    private ApplicationSettingsFragment getApplicationSettingsFragment() {
        return mApplicationSettingsFragment == null ? mApplicationSettingsFragment = new ApplicationSettingsFragment() : mApplicationSettingsFragment;
    }
    private WiFiSetupFragment getWiFiSetupFragment() {
        return mWiFiSetupFragment == null ? mWiFiSetupFragment = new WiFiSetupFragment() : mWiFiSetupFragment;
    }

    @NonNull
    private PanelDateTimeFragment getPanelDateTimeFragment() {
        return panelDateTimeFragment == null ? panelDateTimeFragment = new PanelDateTimeFragment() : panelDateTimeFragment;
    }

    @NonNull
    private StatsFragment getStatsFragment() {
        return mStatsFragment == null ? mStatsFragment = new StatsFragment() : mStatsFragment;
    }

    @NonNull
    public EventsParentFragment getEventsParentFragment() {
        return mEventsParentFragment == null ? mEventsParentFragment = new EventsParentFragment() : mEventsParentFragment;
    }

    /**
     * Needs mMenuOrder from initBottomPanel; items in the popup have no button in the view and are
     * skipped.
     */
    private void resetButtonsColor() {
        for (BottomMenuItemsFragment.BottomMenuItem mBottomMenuItem : mMenuOrder) {
            if (getView() != null && getView().findViewById(mBottomMenuItem.getId()) != null) {
                AppCompatButton button = ((AppCompatButton) getView().findViewById(mBottomMenuItem.getId()));
                UiUtils.setButtonColor(button, mUiUtils.getButtonDefaultColor());
                button.setAlpha(mUiUtils.getFloatFromResources(R.integer.non_highlighted_buttons_alpha));
            }
        }
    }


    @Override
    public void dataStartedLoading() {/*do nothing*/}

    /**
     * Called after each load of either data manager, and reads the latest results of both, so the
     * display reflects whichever finished last; nothing happens while the fragment is not visible.
     */
    @Override
    public void dataFinishedLoading() {
        if (! isVisible())
            return;

        // The tap-to-connect listener is removed first, so it stays only when this pass sets it
        // again below.
        mConnectionStatusTextView.setOnClickListener(null);

        notifyAlarmsListener();

        // Either manager failing to reach the host shows the disconnected icon; the 'no internet'
        // text needs the device offline and a poll run since the last check.
        if (mPollStateDataManager.getResult() == BaseStatusDataManager.Result.NETWORK_PROBLEM ||
            mPollStateDataManager.getResult() == BaseStatusDataManager.Result.HOST_NOT_ACCESSIBLE ||
            mAlarmDataManager.getResult() == BaseStatusDataManager.Result.NETWORK_PROBLEM ||
            mAlarmDataManager.getResult() == BaseStatusDataManager.Result.HOST_NOT_ACCESSIBLE) {
            mConnectionStatusImageView.setImageResource(R.drawable.disconnected_icon);

            if (! InternetConnectionHelper.isOnline(getActivity())) {
                if (mPollStateDataManager.wasPolingPerformedAfterLastCheck()) {
                    setConnectionStatusText(getString(R.string.no_internet));
                }
            }
        }

        // An OK poll with a state updates the toasts, the title and the connection status; without
        // a state the pass stops here.
        if (mPollStateDataManager.getResult() == BaseStatusDataManager.Result.OK) {
            if (mPollStateDataManager.getState() == null) {
                return;
            }

            // Changes are toasted only against a previous OK poll, one line per changed partition.
            // Example: previous [ALL: DISARM, X: DISARM] and new [ALL: AWAY, X: AWAY] count as
            // partitioned (two statuses), so ALL adds no line and X adds its armed-away line.
            if( mCachedStatuses != null ) {
                List<PartitionStatus> partitionsStatuses = mPollStateDataManager.getPartitionsStatuses();
                if(partitionsStatuses != null) {
                    boolean isPartitioned = partitionsStatuses.size() > 1;
                    List<PartitionStatus> changedPartitionStatuses = calculateChanges(mCachedStatuses, partitionsStatuses);
                    if (!changedPartitionStatuses.isEmpty()) {
                        StringBuilder builder = new StringBuilder();

                        for (PartitionStatus partitionStatus : changedPartitionStatuses) {
                            String stringToAppend = getNewStateString(partitionStatus, isPartitioned);

                            if (! stringToAppend.isEmpty()) {
                                if (builder.length() != 0) {
                                    builder.append("\n");
                                }
                                builder.append(stringToAppend);
                            }
                        }

                        String toastText = builder.toString();
                        if( ! toastText.isEmpty() ) {
                            Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // The new statuses become the baseline for the next poll.
            mCachedStatuses = mPollStateDataManager.getPartitionsStatuses();


            Status.State currentState = mPollStateDataManager.getState();
            Collection<PartitionStatus> partitionStatuses = mPollStateDataManager.getPartitionsStatuses();
            // More than one status means a partitioned panel; the title then shows every
            // partition's short status in one line instead of the overall state's text.
            boolean isStatusPartitioned = partitionStatuses.size() > 1;

            final String currentStateString;
            if( !isStatusPartitioned ) {
                currentStateString = getString(currentState.getStringId());
            } else {
                currentStateString = getPartitionedStatusString(partitionStatuses);
            }

            if (mPollStateDataManager.isConnected()) {
                // Resetting the marker to -1 makes the next disconnected poll record its time.
                mLastConnectionLossTime = -1L;
                mConnectionStatusImageView.setImageResource(R.drawable.connected_icon);
                setConnectionStatusText(getString(R.string.connected));

                // UNKNOWN on an unpartitioned panel alternates the state text with 'not ready'.
                if (currentState == Status.State.UNKNOWN) {
                    if( isStatusPartitioned ) {
                        setOneStatusText(currentStateString);
                    } else {
                        setTwoStatusTexts(currentStateString, getString(R.string.not_ready));
                    }
                }
                else if (currentState == Status.State.ENTRY_DELAY){
                    //do nothing, let it be displayed in text switcher
                }
                else {
                    // Other states show one line when partitioned or when all partitions are
                    // ready, and otherwise alternate the state with 'not ready'.
                    if( isStatusPartitioned || mPollStateDataManager.isAllPartitionsReady() ) {
                        setOneStatusText(currentStateString);
                    } else {
                        setTwoStatusTexts(currentStateString, getString(R.string.not_ready));
                    }
                }
                // Text 1 always gets the current state, including the entry-delay case where
                // neither setter runs; the cached previous texts are not changed here.
                mToolbarTitleText1.setText(currentStateString);

            }
            else {
                // Disconnected: the marker records the first disconnected poll after a connected
                // one, and the overall state is shown as one line.
                if (mLastConnectionLossTime != null && mLastConnectionLossTime < 0) {
                    mLastConnectionLossTime = System.currentTimeMillis();
                }
                setOneStatusText(currentStateString);
                mConnectionStatusImageView.setImageResource(R.drawable.disconnected_icon);
                // Tap to connect needs a wake-up SMS and either no loss marker or a minute since
                // the loss. Example: loss at t = 0 s; a poll at 30 s shows 'connecting', one at 65
                // s shows 'tap to connect' and attaches the SMS listener; after a tap at 70 s,
                // polls until 130 s show 'connecting' again.
                if (mPollStateDataManager.getWakeUpSms() != null && (mLastConnectionLossTime == null ||
                                                                     ((System.currentTimeMillis() - mLastConnectionLossTime) >= CONNECTION_LOST_TIMEOUT))) {
                    if (mLastSmsSendingTime != null && System.currentTimeMillis() - mLastSmsSendingTime <= TAP_TO_CONNECT_TIMEOUT) {
                        setConnectionStatusText(getString(R.string.connecting));
                    }
                    else {
                        setConnectionStatusText(getString(R.string.tap_to_connect));
                        mConnectionStatusTextView.setOnClickListener(mSendSmsOnClickListener);
                    }
                }
                else {
                    setConnectionStatusText(getString(R.string.connecting));
                }
            }
        }
        else {
            // A non-OK result with code 440 from either manager pops back to the 'user_code_state'
            // entry and keeps it (flags 0), whereas logout removes it as well.
            if (mPollStateDataManager.getCode() == 440 || mAlarmDataManager.getCode() == 440) {
                getActivity().getSupportFragmentManager()
                             .popBackStack("user_code_state", 0);
            }
        }

        // Reached on every visible pass except an OK poll without a state, which returns early.
        mPollStateDataManager.setTimerTicking(mActivePartitionManager.isTimerTicking(Partition.ALL));
    }

    /**
     * Builds one toast line for a changed partition: the ALL entry adds nothing on a partitioned
     * panel, and states not listed in the switch add nothing either. Both partition and panel
     * strings are formatted with the partition's short title.
     */
    private String getNewStateString(PartitionStatus partitionStatus, boolean isPartitioned) {
        if (partitionStatus.getPartition() == Partition.ALL && isPartitioned) {
            return "";
        }

        int stringToAppendResId = NO_RES_ID;

        switch (partitionStatus.getState()) {
            case AWAY:
                stringToAppendResId = isPartitioned ? R.string.partition_is_armed_away_unformatted :
                                      R.string.panel_is_armed_away;

                break;

            case HOME:
                stringToAppendResId = isPartitioned ? R.string.partition_is_armed_home_unformatted :
                                      R.string.panel_is_armed_home;

                break;

            case DISARM:
                stringToAppendResId = isPartitioned ? R.string.partition_is_disarmed_unformatted :
                                      R.string.panel_is_disarmed;
                break;

            case EXIT_DELAY_AWAY:
            case EXIT_DELAY_HOME:
                stringToAppendResId = isPartitioned ? R.string.partition_state_was_changed_unformatted :
                                      R.string.panel_state_was_changed;
                break;

            case ENTRY_DELAY:
                stringToAppendResId = isPartitioned ? R.string.partition_switching_to_entry_delay_unformatted :
                                      R.string.switching_to_entry_delay;
                break;
        }

        return stringToAppendResId != NO_RES_ID ? getString(stringToAppendResId, getString(partitionStatus.getPartition().getShortTitle()))
                                                : "";
    }

    /**
     * Joins "<short title>:<status>" for the partitions with single spaces; the first status is
     * always included, and later ALL entries are skipped. The collection must not be empty, since
     * the first next() is not checked.
     */
    private String getPartitionedStatusString(Collection<PartitionStatus> partitionStatuses) {
        StringBuilder builder = new StringBuilder();
        Iterator<PartitionStatus> iterator = partitionStatuses.iterator();
        appendSinglePartitionStatus(builder, iterator.next());

        while (iterator.hasNext()) {
            PartitionStatus next = iterator.next();
            if (next.getPartition() != Partition.ALL) {
                builder.append(" ");
                appendSinglePartitionStatus(builder, next);
            }
        }


        return builder.toString();
    }

    /**
     * A disarmed partition shows ready or not ready, or "-" while readiness is unknown; other
     * states show their short state text.
     */
    private void appendSinglePartitionStatus(StringBuilder builder, PartitionStatus partitionStatus) {
        builder.append(getString(partitionStatus.getPartition().getShortTitle())).append(":");
        Status.State state = partitionStatus.getState();
        if (state == Status.State.DISARM) {
            builder.append(partitionStatus.getReadyStatus() == null
                           ? "-"
                           : getString(partitionStatus.getReadyStatus() ? R.string.ready_short : R.string.not_ready_short));
        }
        else {
            builder.append(getString(state.getShortStringId()));
        }
    }

    /**
     * Shows or refreshes the timer while the active partition manager asks for one, and otherwise
     * leaves the timer screen for stats.
     */
    public void syncTimerState() {
        if( mActivePartitionManager.shouldShowTimer() ) {
            showTimerFragment();
        } else {
            hideTimer();
        }
    }

    public TopPanelManager getTopPanelManager() {
        return mTopPanelManager;
    }

    public ActivePartitionManager getActivePartitionManager() {
        return mActivePartitionManager;
    }

    /**
     * Only an active TimerFragment is replaced; going through performActionFromId also highlights
     * the stats button.
     */
    private void hideTimer() {
        if (getActiveFunctionalFragment() instanceof TimerFragment) {
            performActionFromId(R.id.statsButton);
        }
    }

    /**
     * An active TimerFragment is just refreshed; a new TimerFragment replaces only fragments
     * implementing CanShowTimer, so other screens are left alone.
     */
    private void showTimerFragment() {
        BaseFunctionalFragment activeFunctionalFragment = getActiveFunctionalFragment();
        if (activeFunctionalFragment instanceof TimerFragment) {
            ((TimerFragment) activeFunctionalFragment).notifyTimerChanged();
        }
        else if (activeFunctionalFragment instanceof CanShowTimer) {
            replaceFragment(new TimerFragment());
        }
    }

    /**
     * Saves the outgoing fragment's top-panel visibility under its class, sets the top and bottom
     * panels for the incoming fragment, then commits the replace. commit is asynchronous, so
     * getActiveFunctionalFragment keeps returning the old fragment until the transaction runs.
     */
    public void replaceFragment(Fragment fragment) {
        Fragment previousFragment = getActiveFunctionalFragment();
        if (previousFragment != null) {
            // Every visible BaseFunctionalFragment is cast to HasTopPanel here, so each of them
            // has to implement it.
            HasTopPanel fragmentWithTopPanel = (HasTopPanel)previousFragment;
            mTopPanelVisibilities.put(fragmentWithTopPanel.getClass(), mTopPanelManager.isTopPanelVisible());
        }

        if (fragment instanceof HasTopPanel && ((HasTopPanel) fragment).isTopPanelEnabled()) {
            HasTopPanel newFragmentWithTopPanel = (HasTopPanel)fragment;
            Boolean topPanelVisibleWrapper = mTopPanelVisibilities.get(newFragmentWithTopPanel.getClass());
            // A class seen for the first time uses its default visibility, which is stored at
            // once.
            boolean topPanelVisible = topPanelVisibleWrapper == null ? newFragmentWithTopPanel.getDefaultTopPanelVisibility() : topPanelVisibleWrapper;

            if (topPanelVisibleWrapper == null) {
                mTopPanelVisibilities.put(newFragmentWithTopPanel.getClass(), topPanelVisible);
            }

            mTopPanelManager.enableTopPanel(true);
            mTopPanelManager.setTopPanelVisible(topPanelVisible);

            // With the top panel enabled the bottom row shows unless a BottomPanelContainer asks
            // to hide it; without it the row is hidden unless a BottomPanelContainer asks to show
            // it.
            if (fragment instanceof BottomPanelContainer && ! ((BottomPanelContainer) fragment).isBottomPanelVisible()) {
                bottomPanel.setVisibility(View.GONE);
            }
            else {
                bottomPanel.setVisibility(View.VISIBLE);
            }
        }
        else {
            mTopPanelManager.enableTopPanel(false);

            if (fragment instanceof BottomPanelContainer && ((BottomPanelContainer) fragment).isBottomPanelVisible()) {
                bottomPanel.setVisibility(View.VISIBLE);
            }
            else {
                bottomPanel.setVisibility(View.GONE);
            }
        }

        getChildFragmentManager().beginTransaction()
                                 .replace(R.id.fragmentContainer, fragment)
                                 .commit();
    }

    /**
     * The flipper goes back to its first child before stopping, so text 1 is what stays shown.
     */
    private void stopTextSwitcherFlippingIfNeeded() {
        if (mToolbarTitleTextFlipper.isFlipping()) {
            if (mToolbarTitleTextFlipper.getDisplayedChild() != 0) {
                mToolbarTitleTextFlipper.setDisplayedChild(0);
            }
            mToolbarTitleTextFlipper.stopFlipping();
        }
    }

    private void setConnectionStatusText(CharSequence statusText) {
        mConnectionStatusTextView.setText(statusText);
    }

    /**
     * Nothing happens when the same single text is already shown; selecting the TextView is what
     * lets a marquee scroll a long text.
     */
    public void setOneStatusText(String statusText) {
        if (!statusText.equals(mPreviousStatusText)) {
            mPreviousStatusText1 = mPreviousStatusText2 = null;
            mPreviousStatusText = statusText;
            mToolbarTitleText1.setText(statusText);
            mToolbarTitleText1.setSelected(true);
            stopTextSwitcherFlippingIfNeeded();
        }
    }

    /**
     * Redraws only when the pair differs; flipping starts from child 1, so the second text is
     * shown first.
     */
    public void setTwoStatusTexts(String statusText1, String statusText2) {
        if (! (statusText1.equals(mPreviousStatusText1) && statusText2.equals(mPreviousStatusText2))) {
            mPreviousStatusText1 = statusText1;
            mPreviousStatusText2 = statusText2;
            mPreviousStatusText = null;
            mToolbarTitleText1.setText(statusText1);
            mToolbarTitleText1.setSelected(true);
            mToolbarTitleText2.setText(statusText2);

            if (! mToolbarTitleTextFlipper.isFlipping()) {
                mToolbarTitleTextFlipper.setDisplayedChild(1);
                mToolbarTitleTextFlipper.startFlipping();
            }
        }
    }

    public void muteSirens() {
        mAlarmDataManager.muteSirens();
    }

    public void muteSirens(com.vellenex.visonicalerts.utils.Callback<String> callback) {
        mAlarmDataManager.muteSirens(callback);
    }

    public void enableSirens(com.vellenex.visonicalerts.utils.Callback<String> callback) {
        mAlarmDataManager.enableSirens(callback);
    }

    @Override
    public boolean isPanelConnected() {
        return mPollStateDataManager.isConnected();
    }

    public DataManagerCache getDataManagerCache() {
        return mDataManagerCache;
    }

    /**
     * Returns the updated statuses whose partition had a different state in the previous poll, in
     * the updated order; partitions that are new or unchanged give nothing. A matched previous
     * entry is removed, so it yields at most one change. Example: previous [X: HOME], updated [X:
     * DISARM] gives [X: DISARM].
     */
    private List<PartitionStatus> calculateChanges(Collection<PartitionStatus> previousStatuses, Collection<PartitionStatus> updatedStatuses) {
        List<PartitionStatus> result = new LinkedList<>();

        List<PartitionStatus> previousStateCopy = new LinkedList<>(previousStatuses);

        for (PartitionStatus updatedStatus : updatedStatuses) {
            for (Iterator<PartitionStatus> previousStateIterator = previousStateCopy.iterator(); previousStateIterator.hasNext();) {
                PartitionStatus previousStatus = previousStateIterator.next();

                if (previousStatus.getPartition() == updatedStatus.getPartition()) {
                    if (previousStatus.getState() != updatedStatus.getState()) {
                        result.add(updatedStatus);
                        previousStateIterator.remove();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Goes through the cameras button path, so the cameras button is highlighted and 'general' is
     * checked in the drawer as for a normal tap.
     */
    @Override
    public void showCamera(int cameraId) {
        Bundle args = new Bundle();
        args.putInt("CamerasFragment.ARG_SELECTED_CAMERA_ID", cameraId);
        performActionFromId(R.id.camerasButton, args);
    }

    /**
     * Opens an SMS app addressed to the wake-up phone, or with no recipient when that is empty,
     * prefilled with the wake-up SMS text. The time is stored only when some activity can handle
     * the intent; dataFinishedLoading then shows 'connecting' instead of 'tap to connect' for
     * TAP_TO_CONNECT_TIMEOUT.
     */
    private class SendSmsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            String wakeUpPhone = mPollStateDataManager.getWakeUpPhone();

            if (TextUtils.isEmpty(wakeUpPhone)) {
                intent.setData(Uri.parse("smsto:"));
            }
            else {
                intent.setData(Uri.parse("smsto:" + wakeUpPhone));
            }

            intent.putExtra("sms_body", mPollStateDataManager.getWakeUpSms());

            if (intent.resolveActivity(getActivity()
                                           .getPackageManager()) != null) {
                mLastSmsSendingTime = System.currentTimeMillis();
                startActivity(intent);
            }
        }
    }

}
