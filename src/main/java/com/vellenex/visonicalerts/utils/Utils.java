package com.vellenex.visonicalerts.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.Vector;

public final class Utils {

    /**
     * Older app versions kept lists in LOGIN_PREF as one string, entries joined by this.
     */
    private static final String ARRAY_SEPARATOR = ",";

    private Utils() {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Reads a list an older app version stored under key. A missing key gives one empty entry.
     */
    public static Vector<String> getArray(Context context, String key) {
        String joined = context.getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE).getString(key, "");
        return new Vector<>(Arrays.asList(joined.split(ARRAY_SEPARATOR, -1)));
    }
}
