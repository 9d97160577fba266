/*
 * Shows the panel's devices as a RecyclerView list, with an optional empty footer row after the
 * last device, and tracks keyfob add and delete requests until later data confirms or refutes
 * them. Each call to notifyNewData reads the data manager's result sets and updates the
 * pending-zone sets. It then rebuilds a sorted row list that also holds a placeholder keyfob row
 * for each pending add, and posts checks on the Handler that run three minutes later. Each row
 * shows colored statuses, sensor readings and a popup menu. The menu's actions run only while the
 * panel is connected, and the row pulses while a request is in flight.
 */
package com.vellenex.visonicalerts.ui.adapters;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.ConnectionsStatusProvider;
import com.vellenex.visonicalerts.data.datamanager.DevicesDataManager;
import com.vellenex.visonicalerts.data.model.AlarmType;
import com.vellenex.visonicalerts.data.model.AlertType;
import com.vellenex.visonicalerts.data.model.Device;
import com.vellenex.visonicalerts.data.model.DeviceType;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.TroubleType;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.DataBindable;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment;
import com.vellenex.visonicalerts.ui.fragments.settings.UserAliasesSettingsFragment;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Rows come from mData in sorted order, followed by one footer row when mHasFooter is set.
 * Subclasses change the popup menu and what its items do by overriding the protected hooks.
 */
public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types: the footer is only ever the last position, and every other position is a data
	 * row.
	 */
	private static final int ITEM_TYPE_DATA = 0;
	private static final int ITEM_TYPE_FOOTER = 1;

	private static final String TAG = "DevicesAdapter";

	private final DevicesDataManager mDataManager;
	private final ConnectionsStatusProvider mConnectionsStatusProvider;
	private final Context mContext;
	/**
	 * Holds the delayed zone checks, so clearUp can cancel them all at once.
	 */
	private final Handler mHandler;
	/**
	 * These row colors are read once in the constructor and reused by every bind.
	 */
	@ColorInt
	private final int mAlarmsColor;
	@ColorInt
	private final int mAlertColor;
	@ColorInt
	private final int mTroubleColor;
	@ColorInt
	private final int mInactiveColor;
	private final UiUtils mUiUtils;
	/**
	 * The setter does not notify the list, so the caller has to refresh it after changing this.
	 */
	private boolean mHasFooter;

	/**
	 * Holds every zone in the latest device data, rebuilt from scratch each time notifyNewData
	 * finds data.
	 */
	private final Set<Integer> zonesWithKeyfob = new HashSet<>(32);
	/**
	 * Zones with a delete request still open; a keyfob row in one of these zones is dimmed and
	 * gets no menu listener.
	 */
	@NonNull
	private final Set<Integer> mDeletedKeyfobZones = new HashSet<>(32);
	/**
	 * Zones with an add request still open; zones not yet in the data get a placeholder keyfob
	 * row.
	 */
	@NonNull
	private final Set<Integer> mAddedKeyfobZones = new HashSet<>(32);
	protected final boolean mShowPartitions;
	/**
	 * Unsorted copy of the last full row list, compared against new data so an unchanged list
	 * skips the rebuild.
	 */
	private List<Device> mCache = new ArrayList<>();
	/**
	 * Sorted rows bound to the list; stays null, giving a count of zero data rows, until data
	 * first arrives.
	 */
	private List<Device> mData;
	/**
	 * Running pulse animators keyed by row view, because holders are recycled and the same view
	 * can later show another device.
	 */
	private final Map<View, Animator> mButtonAnimatorMap = new HashMap<>();
	/**
	 * Devices with a bypass or delete request sent; their row keeps pulsing until
	 * tryRemoveUpdatedDevice drops them.
	 */
	private final Set<Device> mDevicesInProgress = new HashSet<>();

	/**
	 * The fragment is both the connection status provider and the source of the Context, which the
	 * constructor uses for colors, UiUtils and login prefs.
	 */
	public DevicesAdapter(DevicesDataManager dataManager,
						  BaseFunctionalFragment fragment,
						  Handler handler) {
		mDataManager = dataManager;
		mConnectionsStatusProvider = fragment;
		mContext = fragment.getActivity();
		mHandler = handler;

		mAlarmsColor = ContextCompat.getColor(mContext, R.color.alarmColor);
		mAlertColor = ContextCompat.getColor(mContext, R.color.alertColor);
		mTroubleColor = ContextCompat.getColor(mContext, R.color.troubleColor);
		mInactiveColor = ContextCompat.getColor(mContext, R.color.inactiveColor);

		mUiUtils = new UiUtils(mContext);
		LoginPrefs loginPrefs = LoginPrefs.getInstance(mContext);
		// Partitions appear in rows only when the prefs enable them and also report REST v4
		// support.
		mShowPartitions = loginPrefs.arePartitionsEnabled() && loginPrefs.isRestV4Supported();
	}

	/**
	 * Example: with three devices and a footer, getItemCount is 4, so position 3 is the footer and
	 * positions 0 to 2 are data.
	 */
	@Override
	public int getItemViewType(int position) {
		//noinspection RedundantIfStatement
		if (mHasFooter && position == getItemCount() - 1) {
			return ITEM_TYPE_FOOTER;
		} else {
			return ITEM_TYPE_DATA;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        /*
        * We assume two types of list items: data and footer
        * Thus if type is data, create data View Holder
        * Otherwise assume it is footer and create footer layout
        * */
		return viewType == ITEM_TYPE_DATA ? new DeviceViewHolder(inflater.inflate(R.layout.device_list_item, parent, false)) :
				new SimpleViewHolder(inflater.inflate(R.layout.empty_view_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);

		// Data positions index straight into mData, which works because the footer always comes
		// after every device.
		if (type == ITEM_TYPE_DATA) {
			((DataBindable) holder).bind(mData.get(position));
		}
	}

	@Override
	public int getItemCount() {
		int count = mData == null ? 0 : mData.size();
		return mHasFooter ? count + 1 : count;
	}

	/**
	 * removeCallbacksAndMessages(null) drops every pending callback and message on this Handler,
	 * including the three-minute zone checks.
	 */
	public void clearUp() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Steps run in a fixed order: panel-reported failures, then scheduling of delete checks, then
	 * add failures and new pending adds, then reconciliation against the device data. An add
	 * reported in this same call is already in mAddedKeyfobZones when the data loop runs.
	 */
	public void notifyNewData() {
		/* Detect not deleted Keyfobs */
		Set<Integer> zonesNotDeleted = mDataManager.getZonesNotDeleted();
		if (!zonesNotDeleted.isEmpty()) {
			for (Integer zone : zonesNotDeleted) {
				mDeletedKeyfobZones.remove(zone);
				deleteOperationResult(false, zone);
			}
		}
		/* Run deleted Keyfobs check */
		Set<Integer> zonesDeleted = mDataManager.getZonesDeleted();
		if (!zonesDeleted.isEmpty()) {
			for (Integer zone : zonesDeleted) {
				// 3 * 60 * 1000 is 180000 ms, or three minutes. A successful deletion is only
				// reported once later data lacks the zone.
				mHandler.postDelayed(new CheckIfZoneDeletedRunnable(zone), 3 * 60 * 1000L);
			}
		}
		/* Detected failed to added Keyfobs */
		Set<Integer> zonesNotAdded = mDataManager.getZonesNotAdded();
		if (!zonesNotAdded.isEmpty()) {
			for (Integer zone : zonesNotAdded) {
				mAddedKeyfobZones.remove(zone);
				addOperationResult(false, zone);
			}
		}
		/* Handle pending Added Keyfobs */
		Set<Integer> zonesAdded = mDataManager.getZonesAdded();
		if (!zonesAdded.isEmpty()) {
			for (Integer zone : zonesAdded) {
				// Each zone is marked pending at once, so the data pass below can confirm it in
				// this same call if the device is already present.
				mAddedKeyfobZones.add(zone);
				/* Run adding check */
				mHandler.postDelayed(new CheckIfZoneAddedRunnable(zone), 3 * 60 * 1000L);
			}
		}


		// Example: pending deletes {5, 7} and data zones {1, 7}. Zone 7 is removed from the copy,
		// so only zone 5 is reported deleted and unmarked, and zone 7 stays pending.
		if (mDataManager.getData() != null) {
			zonesWithKeyfob.clear();
			Set<Integer> deleted = new HashSet<>(mDeletedKeyfobZones);
			for (Device device : mDataManager.getData()) {
				zonesWithKeyfob.add(device.zone);

				// A pending add whose zone now shows up in the data counts as a success and stops
				// being pending.
				if (mAddedKeyfobZones.contains(device.zone)) {
					/* Keyfob was found so we can assume that adding succeeded */
					addOperationResult(true, device.zone);
				}
				/* Finish operations */
				mAddedKeyfobZones.remove(device.zone);
				deleted.remove(device.zone);
			}

			for (Integer zone : deleted) {
				deleteOperationResult(true, zone);
				mDeletedKeyfobZones.remove(zone);
			}

			// Pending adds still missing from the data get a placeholder KEYFOB device, so the row
			// appears, locked, while the add runs.
			ArrayList<Device> fullData = new ArrayList<>();
			fullData.addAll(mDataManager.getData());
			for (Integer addedKeyfobZone : mAddedKeyfobZones) {
				fullData.add(new Device(addedKeyfobZone, DeviceType.KEYFOB));
			}

			// The comparison uses the unsorted list, because fullData is sorted only after the
			// copy is taken. List.equals compares the elements in order with Device.equals.
			if (mCache == null || !mCache.equals(fullData)) {
				mCache = new ArrayList<>(fullData);
				Collections.sort(fullData, DEVICE_BY_TYPE_COMPARATOR);
				mData = fullData;
				notifyDataSetChanged();
			}
		}
		// Runs whether or not the list changed, so rows redraw after pending-set changes even when
		// mCache matched.
		notifyDataSetChanged();
	}

	/**
	 * Fills the zone number into the success or failure string pattern and shows it as a short
	 * toast.
	 */
	private void addOperationResult(boolean succeeded, int zone) {
		int pattern = succeeded ? R.string.creation_of_new_keyfob_succeeded_pattern : R.string.creation_of_new_keyfob_failed_pattern;
		Toast.makeText(mContext, mContext.getString(pattern, zone), Toast.LENGTH_SHORT).show();
	}

	private void deleteOperationResult(boolean succeeded, int zone) {
		int pattern = succeeded ? R.string.deletion_succeeded_for_zone_pattern : R.string.deletion_failed_for_zone_pattern;
		Toast.makeText(mContext, mContext.getString(pattern, zone), Toast.LENGTH_SHORT).show();
	}


	/**
	 * Returns the live set rather than a copy, so callers that change it change the adapter's
	 * state.
	 */
	public Set<Integer> getZonesWithKeyfob() {
		return zonesWithKeyfob;
	}

	@NonNull
	public Set<Integer> getDeletedKeyfobZones() {
		return mDeletedKeyfobZones;
	}

	/**
	 * Replaces the contents but keeps the same set instance, because it is a final field that bind
	 * reads directly.
	 */
	public void setDeletedKeyfobZones(@NonNull Collection<Integer> deletedKeyfobZones) {
		mDeletedKeyfobZones.clear();
		mDeletedKeyfobZones.addAll(deletedKeyfobZones);
	}

	@NonNull
	public Set<Integer> getAddedKeyfobZones() {
		return mAddedKeyfobZones;
	}

	public void setAddedKeyfobZones(@NonNull Collection<Integer> addedKeyfobZones) {
		mAddedKeyfobZones.clear();
		mAddedKeyfobZones.addAll(addedKeyfobZones);
	}

	public void setHasFooter(boolean hasFooter) {
		this.mHasFooter = hasFooter;
	}

	/**
	 * The base class handles only the remove_or_bypass item, and hands it to deleteListener, which
	 * checks the connection first. Any other item returns false.
	 */
	protected boolean handleMenuItemClick(View moreButton, View.OnClickListener deleteListener, MenuItem item, Device device) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.remove_or_bypass:
				deleteListener.onClick(moreButton);
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * The menu shown depends on the device's current bypass flag: a bypassed device gets the
	 * unbypass menu.
	 */
	protected int getDeviceMenuResId(Device device) {
		return device.bypass ? R.menu.device_item_menu_unbypass : R.menu.device_item_menu_bypass;
	}

	/**
	 * In the base class the more button is always hidden on keyfob rows, so the keyfob delete flow
	 * is reachable only when a subclass returns true.
	 */
	protected boolean shouldShowKeyfobMenu() {
		return false;
	}

	protected boolean isDeleteAvailable(boolean isDeviceKeyfob, boolean isBypassAvailable) {
		return isBypassAvailable;
	}

	/**
	 * Holder for the footer row; bind has nothing to fill.
	 */
	class SimpleViewHolder extends RecyclerView.ViewHolder implements DataBindable {

		public SimpleViewHolder(View itemView) {
			super(itemView);
		}

		@SuppressWarnings("EmptyMethod")
		@Override
		public void bind(Object data) {

		}
	}

	class DeviceViewHolder extends RecyclerView.ViewHolder implements DataBindable<Device> {

		private SwipeLayout mSwipeLayout;
		private ImageView icon;
		private TextView name;
		private TextView user;
		private TextView luminosity;
		private TextView temperature;
		private TextView partitionZoneAndLocation;
		private TextView statusText;
		private View mMoreButton;
		/**
		 * Reused between binds and cleared at the start of each one.
		 */
		private final List<Status> statuses = new ArrayList<>();

		public DeviceViewHolder(View itemView) {
			super(itemView);
			mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
			icon = (ImageView) itemView.findViewById(R.id.device_type_icon);
			name = (TextView) itemView.findViewById(R.id.device_name);
			user = (TextView) itemView.findViewById(R.id.device_user);
			luminosity = (TextView) itemView.findViewById(R.id.device_luminosity);
			temperature = (TextView) itemView.findViewById(R.id.device_temperature);
			user = (TextView) itemView.findViewById(R.id.device_user);
			partitionZoneAndLocation = (TextView) itemView.findViewById(R.id.device_partition_zone_and_location);
			statusText = (TextView) itemView.findViewById(R.id.status_text);
			mMoreButton = itemView.findViewById(R.id.more_button);
		}

		@Override
		public void bind(final Device device) {
			name.setSelected(true);
			statusText.setSelected(true);

			statuses.clear();

			// Status order in the text: alarms first, then alerts, then troubles.
			if (device.alarms != null && device.alarms.length > 0) {
				for (AlarmType alarm : device.alarms) {
					statuses.add(new Status(UiUtils.getStringIdForAlarmType(alarm, device.type), mAlarmsColor));
				}
			}
			if (device.alerts != null && device.alerts.length > 0) {
				for (AlertType alert : device.alerts) {
					statuses.add(new Status(alert.getTextResource(), mAlertColor));
				}
			}
			if (device.troubles != null && device.troubles.length > 0) {
				for (TroubleType troubleType : device.troubles) {
					// The inactive trouble gets its own color, while every other trouble uses the
					// trouble color.
					boolean inactive = troubleType == TroubleType.INACTIVE;
					int color = inactive ? mInactiveColor : mTroubleColor;
					statuses.add(new Status(troubleType.getTextResource(), color));
				}
			}

			if (statuses.size() == 0) {
				statusText.setVisibility(View.GONE);
			} else {
				// Example: statuses "Open" then "Low". The first span covers 0 to 4, then ", Low"
				// is appended to make length 9, so the second span covers 6 to 9 and the separator
				// stays uncolored.
				String firstStatusText = mContext.getString(statuses.get(0).textRes);
				SpannableStringBuilder statusesBuilder = new SpannableStringBuilder(firstStatusText);
				statusesBuilder.setSpan(new ForegroundColorSpan(statuses.get(0).color), 0, firstStatusText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				if (statuses.size() > 1) {
					for (int i = 1; i < statuses.size(); i++) {
						String statusText = mContext.getString(statuses.get(i).textRes);
						statusesBuilder.append(", ").append(statusText);
						statusesBuilder.setSpan(new ForegroundColorSpan(statuses.get(i).color), statusesBuilder.length() - statusText.length(), statusesBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}

				statusText.setText(statusesBuilder);
				statusText.setVisibility(View.VISIBLE);
			}

			icon.setImageResource(UiUtils.getDeviceIcon(device.getZoneSubtype(), device.device_type));

			boolean isDeviceKeyfob = device.device_type == DeviceType.KEYFOB;
			final boolean isRemoveingProccess = mDeletedKeyfobZones.contains(device.zone);
			final boolean isAddingProccess = mAddedKeyfobZones.contains(device.zone);
			// Only keyfob rows lock. A non-keyfob device whose zone is in a pending set stays
			// editable.
			final boolean isExclusiveOperation = isDeviceKeyfob && (isRemoveingProccess || isAddingProccess);

			final boolean isEnabledForModifications = !isExclusiveOperation;

			if (isDeviceKeyfob) {
				// The user alias is looked up by the zone number as a string.
				user.setText(UserAliasesSettingsFragment.getUserAlias(mContext, LoginPrefs.getInstance(mContext),
						String.valueOf(device.zone)));
				user.setVisibility(View.VISIBLE);
			} else {
				user.setVisibility(View.GONE);
			}

			if (device.meteoInfo != null) {
				if (device.meteoInfo.luminosity != null) {
					luminosity.setVisibility(View.VISIBLE);
					// Locale.US fixes the decimal point, and %.1f rounds to one place, so 21.46
					// prints as 21.5 followed by the short unit string.
					luminosity.setText(String.format(Locale.US, "%.1f %s",
							device.meteoInfo.luminosity.value,
							mContext.getString(R.string.lumen_short)));
				} else {
					luminosity.setVisibility(View.GONE);
				}
				if (device.meteoInfo.temperature != null) {
					temperature.setVisibility(View.VISIBLE);
					temperature.setText(String.format(Locale.US, "%.1f %s",
							device.meteoInfo.temperature.value,
							mContext.getString(R.string.celsius_short)));
				} else {
					temperature.setVisibility(View.GONE);
				}
			} else {
				luminosity.setVisibility(View.GONE);
				temperature.setVisibility(View.GONE);
			}


			StringBuilder builder = new StringBuilder();
			// A keyfob is labelled with the user pattern taking the zone as a number, and any
			// other device with the zone pattern taking it as a string. The text goes through
			// Html.fromHtml, so markup in these strings or in the location is interpreted.
			builder.append(isDeviceKeyfob ? mContext.getString(R.string.user_pattern, device.zone) : mContext.getString(R.string.zone_pattern, String.valueOf(device.zone)));
			if (mShowPartitions) {
				builder.append(", ").append(Partition.buildPartitionsString(device.getPartitions(), mContext.getResources(), true, false, false));
			}
			builder.append(device.location != null ? ", " + device.location : "");
			partitionZoneAndLocation.setText(Html.fromHtml(builder.toString()));

			// Swiping is turned off for every row.
			mSwipeLayout.setSwipeEnabled(false);

			if (isEnabledForModifications) {
				PanelConnectedOnClickListener deleteListener;

				if (isDeviceKeyfob) {
					mMoreButton.setVisibility(shouldShowKeyfobMenu() ? View.VISIBLE : View.GONE);
					// Two steps, each gated on the connection. The first click shows a confirm
					// snackbar, and confirming sends the delete, starts the pulse and marks the
					// zone pending. The redraw that follows then shows the row as locked.
					deleteListener = new PanelConnectedOnClickListener() {
						@Override
						protected void onPanelConnectedClick(View view) {
							View.OnClickListener removeOnClick = new PanelConnectedOnClickListener() {
								@Override
								protected void onPanelConnectedClick(View view) {
									mDataManager.deleteKeyfob(device.zone);
									Animator buttonAnimator = UiUtils.animateButtonAlpha(itemView);
									mButtonAnimatorMap.put(itemView, buttonAnimator);
									mDevicesInProgress.add(device);
									mDeletedKeyfobZones.add(device.zone);
									notifyDataSetChanged();
									((MainActivity) mContext).updateLastActivityTime();
								}
							};

							@ColorInt
							int confirmAccentColor = ContextCompat.getColor(view.getContext(), R.color.button_highlight_color);
							Snackbar.make(mMoreButton, R.string.remove_keyfob, Snackbar.LENGTH_LONG)
									.setAction(R.string.confirm, removeOnClick)
									.setActionTextColor(confirmAccentColor)
									.show();
							((MainActivity) mContext).updateLastActivityTime();
						}
					};
				} else if (device.bypass_availability) {
					mMoreButton.setVisibility(View.VISIBLE);
					// Sends the opposite of the current bypass flag, and the row keeps pulsing
					// until a later bind sees that flag differ.
					deleteListener = new PanelConnectedOnClickListener() {
						@Override
						protected void onPanelConnectedClick(View view) {
							mDataManager.setBypassZone(device.zone, !device.bypass);
							Animator buttonAnimator = UiUtils.animateButtonAlpha(itemView);
							mButtonAnimatorMap.put(itemView, buttonAnimator);
							mDevicesInProgress.add(device);
							((MainActivity) mContext).updateLastActivityTime();
						}
					};
				} else {
					mMoreButton.setVisibility(View.GONE);
					// The button is hidden and this listener does nothing.
					deleteListener = new PanelConnectedOnClickListener() {
						@Override
						protected void onPanelConnectedClick(View view) {
						}
					};
				}

				// The popup is rebuilt on each click, so the menu reflects the bypass flag
				// captured in this bind.
				mMoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View moreButton) {
						PopupMenu popupMenu = new PopupMenu(mContext, moreButton);
						popupMenu.inflate(getDeviceMenuResId(device));
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								return handleMenuItemClick(moreButton, deleteListener, item, device);
							}
						});
						popupMenu.show();
					}
				});

				name.setText(UiUtils.getDeviceName(device.getZoneSubtype(),
						device.device_type,
						mContext.getResources(),
						device.subtype));
			} else {
				// A locked row has no menu listener. Its name gets an "adding" or "removing"
				// suffix, and adding wins when the zone is pending both ways.
				mMoreButton.setOnClickListener(null);
				String actionAppendix;
				if (isAddingProccess) {
					actionAppendix = mContext.getString(R.string.adding);
				} else {
					actionAppendix = mContext.getString(R.string.removing);
				}

				String deviceNameHtml = UiUtils.getDeviceName(device.getZoneSubtype(),
						device.device_type,
						mContext.getResources(),
						device.subtype);
				deviceNameHtml = deviceNameHtml + actionAppendix;
				name.setText(Html.fromHtml(deviceNameHtml));
			}

			// Locked rows are dimmed to 0.3 alpha and their texts shown as disabled.
			icon.setAlpha(isEnabledForModifications ? 1.0f : 0.3f);
			name.setEnabled(isEnabledForModifications);
			user.setEnabled(isEnabledForModifications);
			partitionZoneAndLocation.setEnabled(isEnabledForModifications);

			// This runs before the progress check, so a device whose bypass flag has changed stops
			// pulsing on this same bind.
			tryRemoveUpdatedDevice(device);

			// The animator is keyed by row view. When a recycled view now shows a device not in
			// progress, its old pulse is cancelled and its entry removed.
			Animator buttonAnimator = mButtonAnimatorMap.get(itemView);
			boolean deviceInProgress = isDeviceInProgress(device);
			if (deviceInProgress) {
				if (buttonAnimator == null) {
					buttonAnimator = UiUtils.animateButtonAlpha(itemView);
					mButtonAnimatorMap.put(itemView, buttonAnimator);
				}
			} else {
				if (buttonAnimator != null) {
					buttonAnimator.cancel();
					mButtonAnimatorMap.remove(itemView);
				}
			}
		}

		/**
		 * A matching entry agrees on zone, device type, type and zone subtype, and it is dropped
		 * only when its bypass flag differs from the new data. Matches are collected first and
		 * removed after the loop, so the set is not changed while being iterated.
		 */
		private void tryRemoveUpdatedDevice(Device device) {
			Set<Device> devicesToRemove = null;
			for (Device deviceInProgress : mDevicesInProgress) {
				if (deviceInProgress.zone == device.zone &&
						deviceInProgress.device_type == device.device_type &&
						deviceInProgress.type == device.type &&
						deviceInProgress.getZoneSubtype() == device.getZoneSubtype()) {
					if (deviceInProgress.bypass != device.bypass) {
						if (devicesToRemove == null) {
							devicesToRemove = new HashSet<>();
						}
						devicesToRemove.add(deviceInProgress);
					}
				}
			}
			if (devicesToRemove != null) {
				mDevicesInProgress.removeAll(devicesToRemove);
			}
		}

		/**
		 * Membership follows Device's equals and hashCode, not the matching rules of
		 * tryRemoveUpdatedDevice.
		 */
		private boolean isDeviceInProgress(Device device) {
			return mDevicesInProgress.contains(device);
		}

	}


	/**
	 * onClick is final, so every subclass action is gated on the connection. Without it, the
	 * UiUtils panel error handling runs instead.
	 */
	private abstract class PanelConnectedOnClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View view) {
			if (mConnectionsStatusProvider.isPanelConnected()) {
				onPanelConnectedClick(view);
			} else {
				mUiUtils.handlePanelError(mConnectionsStatusProvider.isPanelConnected());
			}
		}

		protected abstract void onPanelConnectedClick(View view);
	}

	/**
	 * Devices with no device_type sort first, and the rest follow the DeviceType enum's
	 * declaration order.
	 */
	private static final Comparator<Device> DEVICE_BY_TYPE_COMPARATOR = new Comparator<Device>() {
		private static final int LEFT_BIGGER = 1;
		private static final int RIGHT_BIGGER = -1;

		@Override
		public int compare(Device lhs, Device rhs) {
			return lhs == rhs ? 0 : lhs.device_type == null ? RIGHT_BIGGER : rhs.device_type == null ? LEFT_BIGGER : lhs.device_type.compareTo(rhs.device_type);
		}
	};

	/**
	 * After the delay, this does nothing if the zone is no longer pending, for example because
	 * notifyNewData already confirmed it. Otherwise it clears the pending mark, and shows a
	 * failure toast and redraws only when the zone is still missing from the data.
	 */
	private class CheckIfZoneAddedRunnable implements Runnable {
		private final Integer mZone;

		public CheckIfZoneAddedRunnable(Integer zone) {
			mZone = zone;
		}

		@Override
		public void run() {
			Set<Integer> addedKeyfobZonesCopy = new HashSet<>(mAddedKeyfobZones);

			for (Integer addedKeyfob : addedKeyfobZonesCopy) {
				if (mZone.equals(addedKeyfob)) {
					boolean addingSucceeded = false;
					for (Device device : mDataManager.getData()) {
						if (mZone.equals(device.zone)) {
							/* Zone is present in the data, so adding succeeded */
							addingSucceeded = true;
							break;
						}
					}
					if (!addingSucceeded) {
						mAddedKeyfobZones.remove(mZone);
						addOperationResult(false, mZone);
						notifyDataSetChanged();
						return;
					}
					mAddedKeyfobZones.remove(mZone);
					return;
				}
			}
		}
	}


	/**
	 * Reports only failure, when the zone is still in the data. A zone that has disappeared is
	 * reported deleted by notifyNewData instead.
	 */
	private class CheckIfZoneDeletedRunnable implements Runnable {
		private final Integer mZone;

		public CheckIfZoneDeletedRunnable(Integer zone) {
			mZone = zone;
		}

		@Override
		public void run() {
			for (Device device : mDataManager.getData()) {
				if (mZone.equals(device.zone)) {
					/* Zone is still present in the data, so deletion failed */
					mDeletedKeyfobZones.remove(mZone);
					deleteOperationResult(false, mZone);
					notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * Pairs one status's string resource with the color its span gets in the status text.
	 */
	private static class Status {
		@StringRes
		public final int textRes;
		public final int color;

		private Status(@StringRes int textRes, int color) {
			this.textRes = textRes;
			this.color = color;
		}
	}

}
