package com.vellenex.visonicalerts.utils;

/**
 * Utility class for bit wise operations.
 */

public class BitFlags {


    /**
     * Checks for the presence of the specified flag or flags in a int value.
     * @param value The int value to be checked for the flags given in the flag argument
     * @param flag The flags to check for in value
     * @return true when value contains the flags in the flag variable, false otherwise.
     */
    public static boolean isFlagSet(int value, int flag) {
        // Every bit of flag must be set. For example, value 6 with flag 2 is true, flag 3 is
        // false, and flag 0 is always true.
        return (value & flag) == flag;
    }
}
