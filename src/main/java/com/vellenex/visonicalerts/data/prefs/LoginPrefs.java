/*
 * Keeps the login session and the panel selection in memory, and mirrors most of it into a private
 * SharedPreferences file so that values survive restarts. The constructor loads the stored values
 * once. Each persisting setter updates its field first and then writes with apply(), so getters
 * never wait on disk. Panel info, the partitions flag and the GCM token live only in memory. The
 * stored server versions decide which REST versions the isRest checks report as supported.
 */
package com.vellenex.visonicalerts.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.PanelInfo;
import com.vellenex.visonicalerts.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LoginPrefs {

    /**
     * Model names that isPc1Panel counts as PC1. Matching uses HashSet equality, so it is exact
     * and case-sensitive: "pro" would not match.
     */
    private static final Set<String> PC1_PANELS = new HashSet<String>() {{
        add("Pro");
        add("Express");
        add("Complete");
    }};

    private static final String SESSION_TOKEN_PREF = "SESSION_TOKEN_PREF";
    private static final String MASTER_USER_PREF = "MASTER_USER_PREF";
    private static final String TOTAL_USERS_COUNT_PREF = "TOTAL_USERS_COUNT_PREF";
    private static final String PANEL_ALIAS = "PANEL_ALIAS";

    /**
     * Volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile LoginPrefs singleton;
    public static final String LOGIN_PREF = "LOGIN_PREF";
    public static final String HOST_ADDRESS_PREF = "HOST_ADDRESS_PREF";
    public static final String PANEL_ID_PREF = "PANEL_ID_PREF";
    private static final String DB_PANEL_ID = "DB_PANEL_ID";
    private final String defaultHost;
    private final HashMap<String, Boolean> mVersionCache = new HashMap<>();
    private String sessionToken;
    private boolean isLoggedIn = false;
    private String hostAddress;
    private String panelId;
    private String dbPanelId;
    private String panelAlias;

    private static final String SERVER_VERSIONS = "SERVER_VERSIONS";
    @Nullable
    private String[] serverVersions;
    /**
     * Null after logout, and read as false by isMasterUser().
     */
    @Nullable
    private Boolean isMasterUser;
    /**
     * Null after logout, and read as 0 by getTotalUsersCount().
     */
    @Nullable
    private Integer totalUsersCount;
    private PanelInfo panelInfo;
    private boolean arePartitionsEnabled;
    private String gcmToken;

    /**
     * Runs only once, from getInstance. Preferences are opened through the application context, so
     * the long-lived singleton does not hold the caller's context for them.
     */
    private LoginPrefs(final Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE);
        // Fallback host for getHostAddress when no usable host is stored.
        defaultHost = context.getResources().getString(R.string.default_host);
        hostAddress = prefs.getString(HOST_ADDRESS_PREF, null);
        // A stored session token decides whether the user starts out logged in.
        isLoggedIn = !TextUtils.isEmpty(prefs.getString(SESSION_TOKEN_PREF, null));
        panelId = prefs.getString(PANEL_ID_PREF, null);
        panelAlias = prefs.getString(PANEL_ALIAS, null);
        sessionToken = prefs.getString(SESSION_TOKEN_PREF, null);
        dbPanelId = prefs.getString(DB_PANEL_ID, null);
        isMasterUser = prefs.getBoolean(MASTER_USER_PREF, false);
        totalUsersCount = prefs.getInt(TOTAL_USERS_COUNT_PREF, 0);
        // The versions are stored as a set, so their order and any duplicates are lost. When the
        // key was never saved, serverVersions stays null and every isRest check returns false.
        Set<String> savedServerVersions = prefs.getStringSet(SERVER_VERSIONS, null);
        if (savedServerVersions != null) {
            String[] tempArray = new String[savedServerVersions.size()];
            serverVersions = savedServerVersions.toArray(tempArray);
        }
    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read on the fast path. Only
     * the context from the first call builds the instance; contexts passed in later calls are
     * ignored.
     */
    @NonNull
    public static LoginPrefs getInstance(Context context) {
        LoginPrefs result = singleton;
        if (result == null) {
            synchronized (LoginPrefs.class) {
                result = singleton;
                if (result == null) {
                    result = singleton = new LoginPrefs(context);
                }
            }
        }
        return result;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    @NonNull
    public String getHostAddress() {
        // When Utils.isBlank reports the stored host as blank, the resource default is returned in
        // its place, so callers always get a host string.
        return Utils.isBlank(hostAddress) ? defaultHost : hostAddress;
    }

    public PanelInfo getPanelInfo() {
        return panelInfo;
    }

    @NonNull
    public String getPanelId() {
        // Returns "" in place of null, so callers need no null check before using it.
        return panelId == null ? "" : panelId;
    }

    @NonNull
    public String getPanelAlias() {
        return panelAlias == null ? "" : panelAlias;
    }

    public boolean arePartitionsEnabled() {
        return arePartitionsEnabled;
    }

    /**
     * @return sessionToken associated with current session
     */
    @Nullable
    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isMasterUser() {
        return isMasterUser != null && isMasterUser;
    }

    public int getTotalUsersCount() {
        return totalUsersCount == null ? 0 : totalUsersCount;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    /**
     * Persists the token before raising the flag. The flag itself is never stored; at startup it
     * is derived from whether a token is stored.
     */
    public void login(String sessionToken) {
        setSessionToken(sessionToken);
        isLoggedIn = true;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
        prefs.edit()
                .putString(PANEL_ID_PREF, panelId)
                .apply();
    }

    public void setPanelAlias(String panelAlias){
        this.panelAlias = panelAlias;
        prefs.edit()
                .putString(PANEL_ALIAS, panelAlias)
                .apply();
    }

    public void setHostAddress(String newHostAddress) {
        hostAddress = newHostAddress;
        prefs.edit()
                .putString(HOST_ADDRESS_PREF, hostAddress)
                .apply();
    }

    public void setPanelInfo(PanelInfo panelInfo) {
        this.panelInfo = panelInfo;
    }

    public void setPartitionsEnabled(boolean enabled) {
        arePartitionsEnabled = enabled;
    }

    /**
     * Reached only through login and logout. Putting null through the SharedPreferences editor
     * removes the key, so the next startup begins logged out.
     */
    private void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        prefs.edit()
                .putString(SESSION_TOKEN_PREF, sessionToken)
                .apply();
    }

    public void setMasterUser(boolean masterUser) {
        isMasterUser = masterUser;
        prefs.edit()
                .putBoolean(MASTER_USER_PREF, masterUser)
                .apply();
    }

    public void setTotalUsersCount(int totalUsers) {
        totalUsersCount = totalUsers;
        prefs.edit()
                .putInt(TOTAL_USERS_COUNT_PREF, totalUsers)
                .apply();
    }

    /**
     * Only the session token and server versions are cleared in storage. Host, panel id and alias
     * stay.
     */
    public void logout() {
        isLoggedIn = false;
        setSessionToken(null);
        setServerVersions(null);
        // These are reset in memory only, so isMasterUser() returns false and getTotalUsersCount()
        // returns 0 until they are set again.
        isMasterUser = null;
        totalUsersCount = null;
    }

    /**
     * Null is stored as an empty set, not as a removed key. On the next start an empty array is
     * loaded, which still makes every version check false.
     */
    public void setServerVersions(@Nullable String[] serverVersions) {
        this.serverVersions = serverVersions;
        prefs.edit()
                .putStringSet(SERVER_VERSIONS, new HashSet<String>(serverVersions == null ? Collections.<String>emptyList() : Arrays.asList(serverVersions)))
                .apply();
    }

    /**
     * Linear scan with exact string equality, so "4" does not match a stored "4.0".
     */
    public boolean isRestVersionSupported(@NonNull String version){
        if (serverVersions != null){
            for (String ver : serverVersions) {
                if (version.equals(ver)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRestV4Supported() {
       return isRestVersionSupported("4.0");

    }

    public boolean isRestV3Supported() {
        return isRestVersionSupported("3.0");
    }

    public boolean isRestV2Supported() {
        return isRestVersionSupported("2.0");
    }

    public boolean isPc1Panel(){
        // Needs panelInfo to have been set through setPanelInfo; isPanelInfoAvailable tells
        // whether it has been.
        return PC1_PANELS.contains(panelInfo.model);
    }

    public boolean isPanelInfoAvailable(){
        return panelInfo != null;
    }

    /**
     * Assigned in the constructor before any other field is loaded from it.
     */
    private final SharedPreferences prefs;

    @Override
    public String toString() {
        return "LoginPrefs{" +
                "sessionToken='" + sessionToken + '\'' +
                ", isLoggedIn=" + isLoggedIn +
                ", hostAddress='" + hostAddress + '\'' +
                ", panelId='" + panelId + '\'' +
                ", panelAlias='" + panelAlias + '\'' +
                ", prefs=" + prefs +
                '}';
    }

    public void setDbPanelId(String id){
        dbPanelId = id;
        prefs.edit()
                .putString(DB_PANEL_ID, dbPanelId)
                .apply();
    }

    public String getDbPanelId() {
        return dbPanelId;
    }
}
