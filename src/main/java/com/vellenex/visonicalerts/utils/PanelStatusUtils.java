/*
 * Helpers for alarm panels: reading and writing a per-panel siren flag stored in Realm, and
 * model-based rules for PGM device zone ids. getPanelIdRangeForPgmDevices gives the inclusive id
 * range that calculateDeviceZoneId scans for the lowest free id, while getDeviceTypeForRemove maps
 * a zone id to a removal type for the same model names. Each Realm method opens the default
 * instance and closes it before returning.
 */
package com.vellenex.visonicalerts.utils;

import android.util.Log;
import android.util.Pair;

import com.vellenex.visonicalerts.data.databasemodel.PanelStatus;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.PanelInfo;
import com.vellenex.visonicalerts.data.model.RemoveDeviceRequest;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;

import io.realm.Realm;

import java.util.List;

public class PanelStatusUtils {
    public static final String POWER_MASTER_10 = "PowerMaster 10";
    public static final String POWER_MASTER_33_E = "PowerMaster-33E";
    public static final String POWER_MASTER_30 = "PowerMaster 30";
    public static final String POWER_MASTER_360 = "PowerMaster 360";
    public static final String POWER_MASTER_360_R = "PowerMaster 360R";
    public static final String POWER_MASTER_33 = "PowerMaster 33";

    /**
     * Value returned by calculateDeviceZoneId when every id in the panel's PGM range is taken; it
     * is negative, so it never matches an id from any range here.
     */
    public static final int NO_FREE_DEVICE_ZONES = -256;

    private static final String TAG = PanelStatusUtils.class.getSimpleName();

    private PanelStatusUtils() {
    }

    public static boolean isSirenEnabled(String panelId) {
        final Realm realm = Realm.getDefaultInstance();
        final PanelStatus panelStatus = realm
                .where(PanelStatus.class)
                .equalTo("panelId", panelId)
                .findFirst();
        // A panel with no stored status counts as having its siren enabled.
        final boolean sirenEnabled = panelStatus == null || panelStatus.isSirenEnabled();
        realm.close();
        return sirenEnabled;
    }

    public static void setSirenEnabled(String panelId, boolean sirenEnabled) {
        final Realm realm = Realm.getDefaultInstance();
        final PanelStatus panelStatus = realm.where(PanelStatus.class)
                .equalTo("panelId", panelId).findFirst();
        // Precondition: a PanelStatus row for panelId must already exist, because the result of
        // findFirst is used without a null check.
        realm.beginTransaction();
        panelStatus.setSirenEnabled(sirenEnabled);
        realm.commitTransaction();
        realm.close();
    }

    //first is minimum, second is maximum id
    public static Pair<Integer, Integer> getPanelIdRangeForPgmDevices(PanelInfo panel) {
        Pair<Integer, Integer> result;
        // Model names must match exactly, case included; any other model falls back to ids 9 to
        // 16, the same as PowerMaster-33E.
        switch (panel.model) {
            case POWER_MASTER_10:
            case POWER_MASTER_30:
            case POWER_MASTER_33:
                result = new Pair<>(2, 16);
                break;
            case POWER_MASTER_33_E:
                result = new Pair<>(9, 16);
                break;
            case POWER_MASTER_360:
            case POWER_MASTER_360_R:
                result = new Pair<>(1, 16);
                break;
            default:
                result = new Pair<>(9, 16);
        }
        return result;
    }

    public static RemoveDeviceRequest.RemoveDeviceType getDeviceTypeForRemove(PanelInfo panel, int deviceZoneId) {
        RemoveDeviceRequest.RemoveDeviceType result;
        switch (panel.model) {
            case POWER_MASTER_10:
            case POWER_MASTER_30:
            case POWER_MASTER_33:
                // For PowerMaster 10, 30 and 33, zones 1 to 4 are hardwired IO and every other id,
                // even one outside 1 to 16, counts as PGM.
                if (deviceZoneId >= 1 && deviceZoneId <= 4)
                    result = RemoveDeviceRequest.RemoveDeviceType.HARDWIRED_IOV;
                else
                    result = RemoveDeviceRequest.RemoveDeviceType.PGM;
                break;
            case POWER_MASTER_33_E:
                // PowerMaster-33E reverses the test: only zones 9 to 16 are PGM, all others
                // hardwired IO.
                if (deviceZoneId >= 9 && deviceZoneId <= 16)
                    result = RemoveDeviceRequest.RemoveDeviceType.PGM;
                else
                    result = RemoveDeviceRequest.RemoveDeviceType.HARDWIRED_IOV;
                break;
            case POWER_MASTER_360:
            case POWER_MASTER_360_R:
                result = RemoveDeviceRequest.RemoveDeviceType.PGM;
                break;
            default:
                result = RemoveDeviceRequest.RemoveDeviceType.PGM;
        }
        return result;
    }

    public static int calculateDeviceZoneId(List<AutomationDeviceInfoProvider> listOfPgmDevices, PanelInfo panel) {
        Pair<Integer, Integer> deviceIdsRangeForPanel = PanelStatusUtils.getPanelIdRangeForPgmDevices(panel);
        // One slot per id in the inclusive range; for example the range (2, 16) gives 15 slots,
        // with index 0 standing for id 2.
        boolean[] isUsedPgmId = new boolean[deviceIdsRangeForPanel.second - deviceIdsRangeForPanel.first + 1];
        for (AutomationDeviceInfoProvider pgmDevice : listOfPgmDevices) {
            if (pgmDevice.getGlobalType() == HomeAutomationDevice.Type.PGM) {
                final int deviceId = pgmDevice.getId();
                // Only PGM devices inside the range mark a slot; ids outside it are just logged.
                if (deviceId >= deviceIdsRangeForPanel.first && deviceId <= deviceIdsRangeForPanel.second) {
                    isUsedPgmId[deviceId - deviceIdsRangeForPanel.first] = true;
                } else {
                    Log.d(TAG, "calculateDeviceZoneId: id=" + deviceId);
                }
            }
        }

        int currentDeviceId = NO_FREE_DEVICE_ZONES;
        // Takes the lowest unused id: with range (9, 16) and PGM ids 9 and 10 in use, index 2 is
        // the first free slot and 9 + 2 = 11 is returned.
        for (int i = 0; i < isUsedPgmId.length; i++) {
            if (!isUsedPgmId[i]) {
                currentDeviceId = deviceIdsRangeForPanel.first + i;
                break;
            }
        }
        return currentDeviceId;
    }

    public static boolean isPanelSupportsWifiSetup(String panelModel) {
        // Unlike the switches above, this comparison ignores case, and a null model gives false.
        return PanelStatusUtils.POWER_MASTER_360.equalsIgnoreCase(panelModel)
                || PanelStatusUtils.POWER_MASTER_360_R.equalsIgnoreCase(panelModel);
    }

}
