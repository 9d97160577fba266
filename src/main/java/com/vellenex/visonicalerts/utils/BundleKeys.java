/*
 * BundleKeys holds the string keys that senders and receivers use to put and read extras in
 * Bundles and Intents. Each value equals its constant's name. Both sides must use the same
 * constant, so changing a value changes what existing readers find.
 */
package com.vellenex.visonicalerts.utils;

public class BundleKeys {

	//Common keys used for passing data between Activities, Services, or Bundles -> Intents.
	public static final String DATA = "DATA";
	/**
	 * Keys for a keyfob being edited: its id, zone id and partitions.
	 */
	public static final String KEYFOB_TO_EDIT_ID = "KEYFOB_TO_EDIT_ID";
	public static final String KEYFOB_TO_EDIT_ZONE_ID = "KEYFOB_TO_EDIT_ZONE_ID";
	public static final String KEYFOB_TO_EDIT_PARTITIONS = "KEYFOB_TO_EDIT_PARTITIONS";

	/**
	 * Device descriptors plus the zone and location of a device under edit.
	 */
	public static final String DEVICE_TYPE = "DEVICE_TYPE";
	public static final String CURRENT_VALUE = "CURRENT_VALUE";
	public static final String DEVICE_GLOBAL_TYPE = "DEVICE_GLOBAL_TYPE";
	public static final String DEVICE_NAME = "DEVICE_NAME";
	public static final String DEVICE_LOCATION = "DEVICE_LOCATION";
	public static final String DEVICE_TO_EDIT_ZONE_ID = "DEVICE_TO_EDIT_ZONE_ID";
	public static final String DEVICE_TO_EDIT_LOCATION_ID = "DEVICE_TO_EDIT_LOCATION_ID";

	/**
	 * Node and command addressing values, passed together.
	 */
	public static final String NODE_ID = "NODE_ID";
	public static final String COMMAND_VERSION = "COMMAND_VERSION";
	public static final String COMMAND_ID = "COMMAND_ID";
	public static final String INSTANCE = "INSTANCE";
	public static final String INDEX = "INDEX";

	public static final String SMART_HOME_FRAGMENT_MODE = "SMART_HOME_FRAGMENT_MODE";

	public static final String SUGGESTED_DEVICE_ZONE_ID = "SUGGESTED_DEVICE_ZONE_ID";

	/**
	 * Endpoint and partition keys, used on their own.
	 */
	public static final String ENDPOINT = "ENDPOINT";
	public static final String PARTITION = "PARTITION";

}
