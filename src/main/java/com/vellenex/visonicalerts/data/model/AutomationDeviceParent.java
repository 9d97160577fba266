package com.vellenex.visonicalerts.data.model;

import android.content.res.Resources;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.adapters.ComplexSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A device with PGM output ports: the panel's mainboard or an expander. A PGM's deviceId is its
 * parent's prefix, a separator, the parent's zone and the port, e.g. "051-0503": zone 5, port 3.
 */
public class AutomationDeviceParent implements ComplexSpinnerAdapter.ComplexDropdownCompatible {
    private final Type mType;
    private final Device mDevice;
    /** Index port - 1 is true while that port is free. */
    private final boolean[] mAvailablePorts;

    public AutomationDeviceParent(Type type, Device device) {
        mType = type;
        mDevice = device;
        mAvailablePorts = new boolean[type.portsCount];
        Arrays.fill(mAvailablePorts, true);
    }

    /**
     * The parent kind named by the prefix of a PGM's deviceId; UNKNOWN when no kind matches.
     */
    public static Type getParentDeviceType(Device pgm) {
        for (Type type : Type.values()) {
            if (type != Type.UNKNOWN && pgm.deviceId != null
                    && pgm.deviceId.startsWith(type.enrolledPgmIdPrefix)) {
                return type;
            }
        }
        return Type.UNKNOWN;
    }

    public Type getAutomationParentType() {
        return mType;
    }

    public int getZone() {
        return mDevice.zone;
    }

    /**
     * Ports are numbered from 1; numbers outside the parent's ports are ignored.
     */
    public void setPortAvailability(int port, boolean available) {
        if (port >= 1 && port <= mAvailablePorts.length) {
            mAvailablePorts[port - 1] = available;
        }
    }

    public List<Integer> getAllAvailablePorts() {
        List<Integer> ports = new ArrayList<>();
        for (int i = 0; i < mAvailablePorts.length; i++) {
            if (mAvailablePorts[i]) {
                ports.add(i + 1);
            }
        }
        return ports;
    }

    @Override
    public String getStringRepresentation(Resources resources) {
        return mDevice.device_type != null ? resources.getString(mDevice.device_type.getTextResource()) : mType.toString();
    }

    @Override
    public String getSecondaryStringRepresentation(Resources resources) {
        return resources.getString(R.string.zone_pattern, String.valueOf(getZone()));
    }

    public enum Type {
        MAINBOARD("050", 1),
        EXPANDER_33("051", 2),
        HARDWIRED_IOV("052", 4),
        CONTACT_PLUS_IOS("053", 1),
        UNKNOWN("000", 0);

        /** First three characters of the ids of PGMs on such a parent. */
        public final String enrolledPgmIdPrefix;
        final int portsCount;

        Type(String enrolledPgmIdPrefix, int portsCount) {
            this.enrolledPgmIdPrefix = enrolledPgmIdPrefix;
            this.portsCount = portsCount;
        }
    }
}
