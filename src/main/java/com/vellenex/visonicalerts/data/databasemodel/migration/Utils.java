/*
 * Reads string lists that older code stored as one string in default shared preferences, caching
 * each parsed list per key for the life of the process.
 */
package com.vellenex.visonicalerts.data.databasemodel.migration;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

@Deprecated
public class Utils {

    /**
     * Any exception, such as a non-string value under the key, yields defValue.
     */
    static String getString(Context context, String key, String defValue) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    /**
     * Later preference changes are not seen once a key is cached; callers get the cached vector
     * itself.
     */
    private static Hashtable<String, Vector<String>> arrayCache = new Hashtable<>();

    public static Vector<String> getArray(Context context, String key) {
        Vector<String> result = arrayCache.get(key);
        if (result == null) {
            String listString = getString(context, key, "[]");
            // Drops the brackets and splits on ", ": "[a, b]" gives a and b; "[]" gives one empty
            // string.
            result = new Vector<>(Arrays.asList(listString.substring(1, listString.length() - 1).split(", ")));
            arrayCache.put(key, result);
        }
        return result;
    }
}
