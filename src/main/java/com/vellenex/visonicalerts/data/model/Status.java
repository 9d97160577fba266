package com.vellenex.visonicalerts.data.model;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.vellenex.visonicalerts.R;

/**
 * REST 2.0 panel status (GET 2.0/status content). Enum values travel by constant name.
 */
public class Status {

    public ConnectedStatus is_connected;
    public ReadyStatus ready_status;
    public State state;
    public int exit_delay;

    public enum ConnectedStatus {
        CONNECTED, DISCONNECTED
    }

    public enum ReadyStatus {
        READY, NOT_READY
    }

    /**
     * Panel or partition state. UNKNOWN stands for a missing state. The delays count down, so they
     * have a timer. Declared from least to most active, as UiUtils.getAllPartitionsStatus reads them.
     */
    public enum State {
        DISARM(R.string.state_disarm, R.string.state_disarm, false),
        HOME(R.string.state_home, R.string.state_home_short, false),
        AWAY(R.string.state_away, R.string.state_away_short, false),
        HOME_INSTANT(R.string.state_home_instant, R.string.state_home_short, false),
        AWAY_INSTANT(R.string.state_away_instant, R.string.state_away_short, false),
        ENTRY_DELAY(R.string.state_entry_delay, R.string.state_entry_delay_short, true),
        EXIT_DELAY_HOME(R.string.state_exit_delay_home, R.string.state_exit_delay_short, true),
        EXIT_DELAY_AWAY(R.string.state_exit_delay_away, R.string.state_exit_delay_short, true),
        EXIT_DELAY_HOME_INSTANT(R.string.state_exit_delay_home, R.string.state_exit_delay_short, true),
        EXIT_DELAY_AWAY_INSTANT(R.string.state_exit_delay_away, R.string.state_exit_delay_short, true),
        UNKNOWN(R.string.unknown, R.string.not_available_abbr, false);

        private final int mStringId;
        private final int mShortStringId;
        private final boolean mHasTimer;

        State(@StringRes int stringId, @StringRes int shortStringId, boolean hasTimer) {
            mStringId = stringId;
            mShortStringId = shortStringId;
            mHasTimer = hasTimer;
        }

        @StringRes
        public int getStringId() {
            return mStringId;
        }

        @StringRes
        public int getShortStringId() {
            return mShortStringId;
        }

        public boolean hasTimer() {
            return mHasTimer;
        }

        /**
         * True when both lead to the same panel state: the exit delays and instant forms count as
         * their armed state and the entry delay as DISARM, so a requested EXIT_DELAY_AWAY is met by
         * AWAY_INSTANT. False when either is null.
         */
        public static boolean panelEquals(@Nullable State first, @Nullable State second) {
            return first != null && second != null && first.panelState() == second.panelState();
        }

        private State panelState() {
            switch (this) {
                case HOME_INSTANT:
                case EXIT_DELAY_HOME:
                case EXIT_DELAY_HOME_INSTANT:
                    return HOME;
                case AWAY_INSTANT:
                case EXIT_DELAY_AWAY:
                case EXIT_DELAY_AWAY_INSTANT:
                    return AWAY;
                case ENTRY_DELAY:
                    return DISARM;
                default:
                    return this;
            }
        }
    }
}
