package com.vellenex.visonicalerts.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vellenex.visonicalerts.data.datamanager.PollStateDataManager;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.utils.UiUtils;

/**
 * Base fragment that inflates getLayoutId(), binds views with ButterKnife and forwards panel
 * connection broadcasts while resumed.
 */
public abstract class BaseFragment extends Fragment {

	private Unbinder mUnbinder;
	private BroadcastReceiver busReceiver;
	protected UiUtils mUiUtils;
	private IntentFilter busFilter;
	private boolean isConnected;
	public LoginPrefs mLoginPrefs;

	@Override
	@CallSuper
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filter for tracking the panel connection state change events
		busFilter = new IntentFilter("com.vellenex.visonicalerts.data.datamanager.PollStateDataManager.Broadcast.ACTION_CONNECTED_STATE_CHANGED");
		busFilter.addCategory("com.vellenex.visonicalerts.data.datamanager.PollStateDataManager.Broadcast");

	}

	@Override
	@CallSuper
	public void onAttach(Context context) {
		super.onAttach(context);
		// These are only set once attached, so arePartitionsEnabled() and mUiUtils must not be
		// used before onAttach.
		mLoginPrefs = LoginPrefs.getInstance(getActivity());
		mUiUtils = new UiUtils(context);
	}


	@LayoutRes
	protected abstract int getLayoutId();

	@Override
	@CallSuper
	@NonNull
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(getLayoutId(), container, false);

		// beforeBindViews sees unbound fields; afterBindViews runs once all bound fields are set.
		beforeBindViews(view);

		mUnbinder = ButterKnife.bind(this, view);

		afterBindViews(view);

		return view;
	}

	/**
	 * Override this method to add view dependencies before views binding
	 *
	 * @param view
	 */
	protected void beforeBindViews(final View view) {
		// NOOP
	}

	/**
	 * Override this method to add view dependencies after views binding
	 *
	 * @param view
	 */
	protected void afterBindViews(final View view) {
		// NOOP
	}

	@Override
	public void onResume() {
		super.onResume();
		// Panel connection state changed
		busReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (intent.hasCategory("com.vellenex.visonicalerts.data.datamanager.PollStateDataManager.Broadcast")
						&& "com.vellenex.visonicalerts.data.datamanager.PollStateDataManager.Broadcast.ACTION_CONNECTED_STATE_CHANGED".equals(intent.getAction())) {
					// A broadcast without the extra counts as disconnected.
					isConnected = intent.getBooleanExtra("com.vellenex.visonicalerts.data.datamanager.PollStateDataManager.Broadcast.ARG_B_CONNECTED_STATE", false);
					onPanelConnectionStateChanged(isConnected);
				}
			}
		};
		final LocalBroadcastManager busManager = LocalBroadcastManager.getInstance(getContext());
		busManager.registerReceiver(busReceiver, busFilter);
	}

	/**
	 * Request the current panel connection state.
	 * <p>
	 * The corresponding event will be received so as to obtain the state or set listeners.
	 */
	protected final void dispatchPanelConnectionStateRequest() {
		final LocalBroadcastManager busManager = LocalBroadcastManager.getInstance(getContext());
		// The reply reaches this fragment only through the receiver, which exists only between
		// onResume and onPause.
		busManager.sendBroadcast(PollStateDataManager.Broadcast.makeRequestConnectedMessage());
	}

	/**
	 * Override this method if you care about the panel connection state changes.
	 *
	 * @param connected true if panel is connected, false otherwise.
	 */
	protected void onPanelConnectionStateChanged(final boolean connected) {
		// Override this if you care about the connection state.
	}

	/**
	 * Last state received; false until the first broadcast arrives.
	 */
	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public void onPause() {
		// Unregisters before super.onPause so no broadcast is delivered once the fragment is
		// pausing.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(busReceiver);
		super.onPause();
	}

	@Override
	@CallSuper
	public void onDestroyView() {
		super.onDestroyView();
		if (mUnbinder != null) {
			mUnbinder.unbind();
		}
	}

	protected boolean arePartitionsEnabled() {
		return mLoginPrefs.arePartitionsEnabled();
	}

	protected MainFragment getMainFragment() {
		// Walks up parent fragments to the nearest MainFragment, or returns null at the top. Every
		// other parent in between must be a BaseFragment, or the cast throws.
		return getParentFragment() != null ? getParentFragment() instanceof MainFragment ? (MainFragment) getParentFragment()
				: ((BaseFragment) getParentFragment()).getMainFragment()
				: null;
	}
}
