/*
 * Keeps a row of partition buttons and a ViewPager of per-partition status pages in step with the
 * partition statuses held by the poll-state data manager. The constructor registers for loading
 * callbacks and draws at once from whatever result is already held. Each later dataFinishedLoading
 * rebuilds the buttons only when the status list changed, and always hands the partition list to
 * the pager adapter. Tapping a button moves the pager, and swiping the pager forwards the button
 * at that index to the same click handler, so both paths end in re-highlighting and a timer sync
 * on the main fragment. One visible flag, flipped by the arrow button or set from outside, drives
 * the pager, the button row and the arrow icon.
 */
package com.vellenex.visonicalerts.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.datamanager.BaseStatusDataManager;
import com.vellenex.visonicalerts.data.datamanager.PollStateDataManager;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.data.model.PartitionStatus;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.fragments.MainFragment;
import com.vellenex.visonicalerts.ui.fragments.PanelStatusFragment;
import com.vellenex.visonicalerts.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Top panel toolbars pager.
 */
public class TopPanelManager implements DataLoadingSubject.DataLoadingCallbacks, View.OnClickListener {
	private static final String TAG = TopPanelManager.class.getSimpleName();

	/**
	 * Set to null by clearUp, while onClick and getPartitionButton dereference it, so both rely on
	 * clearUp not having run yet.
	 */
	private MainFragment mMainFragment;

	private ViewPager mTopPanelButtonsPager;
	private TopPanelFragmentPagerAdapter mTopPanelButtonsAdapter;
	private ViewGroup mPartitionButtonsPanel;
	private ImageButton mToggleTopPanelVisibilityBtn;
	private PollStateDataManager mDataManager;
	private ProgressBar mPartitionsLoadingProgress;
	private boolean mIsTopPanelVisible = true;
	/**
	 * True only while the last successful load had more than one partition; the button row shows
	 * only when this and mIsTopPanelVisible are both true.
	 */
	private boolean mIsPartitionsEnabled = false;

	private UiUtils mUiUtils;
	/**
	 * Last list drawn into the button row; it stays null until the first draw with more than one
	 * partition.
	 */
	private List<PartitionStatus> mLastDrawnPartitionStatuses;

	public TopPanelManager(MainFragment mainFragment, View mainRootView) {
		mMainFragment = mainFragment;
		mDataManager = mMainFragment.getStateDataManager();
		mDataManager.addCallbacks(this);
		mUiUtils = new UiUtils(mainFragment.getActivity());

		mPartitionButtonsPanel = mainRootView.findViewById(R.id.partition_buttons_panel);

		initTopPanelPager(mainRootView);
		initShowHideButton(mainRootView);
		// Called directly so a result the data manager already holds is drawn without waiting for
		// the next load.
		dataFinishedLoading();
	}

	private void initTopPanelPager(View mainRootView) {
		mPartitionsLoadingProgress = mainRootView.findViewById(R.id.partitions_loading_progress);
		mTopPanelButtonsPager = mainRootView.findViewById(R.id.panel_status_pager);
		// The adapter starts with an empty list and is attached to the pager only once a non-null
		// status list arrives in dataFinishedLoading.
		mTopPanelButtonsAdapter = new TopPanelFragmentPagerAdapter(
				mMainFragment.getChildFragmentManager(),
				new ArrayList<Partition>()
		);
		mTopPanelButtonsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Routes swipes through the tap path, relying on the button at index position
				// matching the page's partition, since buttons and pages are both built in
				// status-list order.
				TopPanelManager.this.onClick(mPartitionButtonsPanel.getChildAt(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initShowHideButton(View mainRootView) {
		mToggleTopPanelVisibilityBtn = mainRootView.findViewById(R.id.toggle_top_panel_visibility_button);
		mToggleTopPanelVisibilityBtn.setOnClickListener(v -> {
			mIsTopPanelVisible = !mIsTopPanelVisible;
			syncToolbarVisibility();
		});
		syncToolbarVisibility();
	}

	/**
	 * Unregisters from the data manager and drops the fragment reference; the view fields stay
	 * referenced.
	 */
	public void clearUp() {
		mDataManager.removeCallbacks(this);
		mMainFragment = null;
	}

	@Override
	public void dataStartedLoading() {
	}

	@Override
	public void dataFinishedLoading() {
		// The spinner is hidden again only after a non-null list, or when there is no list and
		// REST v3 is unsupported; a result other than OK leaves it visible.
		mPartitionsLoadingProgress.setVisibility(View.VISIBLE);
		if (mDataManager.getResult() == BaseStatusDataManager.Result.OK) {
			List<PartitionStatus> partitionsStatuses = mDataManager.getPartitionsStatuses();
			if (partitionsStatuses != null) {
				List<Partition> partitions = new ArrayList<>();
				for (PartitionStatus partitionStatus : partitionsStatuses) {
					partitions.add(partitionStatus.getPartition());
				}
				// With zero or one partition the button row is turned off, but the pager still
				// receives the list, so a single partition still gets one status page.
				if (partitionsStatuses.size() > 1) {
					mIsPartitionsEnabled = true;
					// List.equals compares element by element through PartitionStatus.equals, so
					// an unchanged poll keeps the existing buttons and any blink animations
					// already running on them.
					if (!partitionsStatuses.equals(mLastDrawnPartitionStatuses)) {
						mPartitionButtonsPanel.removeAllViews();
						for (PartitionStatus partitionStatus : partitionsStatuses) {
							View partitionButton = getPartitionButton(partitionStatus);
							mPartitionButtonsPanel.addView(partitionButton);
						}
						mLastDrawnPartitionStatuses = partitionsStatuses;
					}
				} else {
					mIsPartitionsEnabled = false;
				}
				if (mTopPanelButtonsPager.getAdapter() == null) {
					mTopPanelButtonsPager.setAdapter(mTopPanelButtonsAdapter);
				}
				mTopPanelButtonsAdapter.setData(partitions);
				syncToolbarVisibility();
				// Highlight is reapplied after setData because the pager's current index may now
				// point at a different partition.
				syncHighlightedPartitionButton();
				mPartitionsLoadingProgress.setVisibility(View.GONE);
			} else {
				// A null list on an OK result hides the spinner only when the stored login says
				// REST v3 is unsupported; otherwise it stays up.
				if (!LoginPrefs.getInstance(mPartitionButtonsPanel.getContext()).isRestV3Supported()) {
					mPartitionsLoadingProgress.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds one button whose view id is the partition id, which is how onClick and the highlight
	 * lookups map a view back to its partition. The ALL entry gets no LED; otherwise the LED color
	 * follows the state, and the three delay states also blink, starting the animation only when
	 * none is attached.
	 */
	private View getPartitionButton(PartitionStatus partitionStatus) {
		Partition partitionNumber = partitionStatus.getPartition();
		View buttonView = LayoutInflater.from(mMainFragment.getActivity()).inflate(R.layout.partition_item, mPartitionButtonsPanel, false);
		buttonView.setId(partitionNumber.getId());
		buttonView.setOnClickListener(this);

		TextView partitionNumberView = buttonView.findViewById(R.id.partition_number_text);
		partitionNumberView.setText(partitionNumber.getTitle());
		ImageView stateLedView = buttonView.findViewById(R.id.partition_state_led);
		if (partitionNumber == Partition.ALL) {
			stateLedView.setVisibility(View.GONE);
		} else {
			switch (partitionStatus.getState()) {
				case ENTRY_DELAY:
					stateLedView.setImageResource(R.drawable.circle_blue);
					if (stateLedView.getAnimation() == null) {
						UiUtils.animateButtonAlpha(stateLedView);
					}
					break;
				case DISARM:
					stateLedView.setImageResource(R.drawable.circle_green);
					stateLedView.clearAnimation();
					break;
				case EXIT_DELAY_HOME:
					stateLedView.setImageResource(R.drawable.circle_yellow);
					if (stateLedView.getAnimation() == null) {
						UiUtils.animateButtonAlpha(stateLedView);
					}
					break;
				case HOME:
					stateLedView.setImageResource(R.drawable.circle_yellow);
					stateLedView.clearAnimation();
					break;
				case EXIT_DELAY_AWAY:
					stateLedView.setImageResource(R.drawable.circle_red);
					if (stateLedView.getAnimation() == null) {
						UiUtils.animateButtonAlpha(stateLedView);
					}
					break;
				case AWAY:
					stateLedView.setImageResource(R.drawable.circle_red);
					stateLedView.clearAnimation();
					break;
				case UNKNOWN:
					stateLedView.setImageResource(R.drawable.circle_empty);
					stateLedView.clearAnimation();
					break;
				// States not listed above get no LED image and no blinking.
				default:
					stateLedView.setImageDrawable(null);
					stateLedView.clearAnimation();
					break;
			}
		}
		return buttonView;
	}

	/**
	 * Shows or hides the top panel visibility toggle button.
	 * Disabling also hides the top panel.
	 * @param enable whether to enable the toolbar.
	 */
	public void enableTopPanel(boolean enable) {
		int visibility = enable ? View.VISIBLE : View.GONE;
		mToggleTopPanelVisibilityBtn.setVisibility(visibility);
		// AND-assign: disabling forces the panel hidden, while enabling keeps the previous choice
		// (true & true stays true, false & true stays false).
		mIsTopPanelVisible &= enable;
		syncToolbarVisibility();
	}

	public void setTopPanelVisible(boolean topPanelVisible) {
		mIsTopPanelVisible = topPanelVisible;
		syncToolbarVisibility();
	}

	public boolean isTopPanelVisible() {
		return mIsTopPanelVisible;
	}

	/**
	 * The pager follows only the visible flag, the button row needs both the visible and the
	 * multi-partition flag, and the arrow points up while the panel is shown.
	 */
	private void syncToolbarVisibility() {
		if (mIsTopPanelVisible) {
			mToggleTopPanelVisibilityBtn.setImageResource(R.drawable.ic_keyboard_arrow_up_48dp);
		} else {
			mToggleTopPanelVisibilityBtn.setImageResource(R.drawable.ic_keyboard_arrow_down_48dp);
		}
		mTopPanelButtonsPager.setVisibility(mIsTopPanelVisible ? View.VISIBLE : View.GONE);

		boolean isPartitionsVisible = mIsTopPanelVisible && mIsPartitionsEnabled;
		mPartitionButtonsPanel.setVisibility(isPartitionsVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The partition comes from the view id; a partition absent from the adapter's list makes
		// indexOf return -1.
		Partition partitionNumber = Partition.getById(v.getId());
		int newPosition = mTopPanelButtonsAdapter.getPositionByPartitionNumber(partitionNumber);
		mTopPanelButtonsPager.setCurrentItem(newPosition, true);
		syncHighlightedPartitionButton();
		// Runs after every partition switch, whether it came from a tap or a swipe.
		mMainFragment.syncTimerState();
	}

	private void syncHighlightedPartitionButton() {
		Partition partitionNumber = getActivePartitionNumber();
		// Clearing comes first so at most one button ends up selected, and a missing partition
		// leaves none selected.
		clearPartitionHighlight();
		if (partitionNumber == null) {
			return;
		}
		View buttonView = mPartitionButtonsPanel.findViewById(partitionNumber.getId());
		if (buttonView != null) {
			buttonView.setSelected(true);
		}
	}

	private void clearPartitionHighlight() {
		// Walks every Partition value rather than the panel's children, so only children whose id
		// equals some partition id are cleared.
		for (Partition partitionNumber : Partition.values()) {
			View buttonView = mPartitionButtonsPanel.findViewById(partitionNumber.getId());
			if (buttonView != null) {
				buttonView.setSelected(false);
			}
		}
	}

	/**
	 * Reads the adapter's list directly; an empty list has no valid page, so null means no
	 * partition.
	 */
	public Partition getActivePartitionNumber() {
		int item = mTopPanelButtonsPager.getCurrentItem();
		// In this case the adapter has no pages, return no partition number
		return (mTopPanelButtonsAdapter.mPartitions.size() == 0)
				? null
				: mTopPanelButtonsAdapter.mPartitions.get(item);
	}

	/**
	 * Each page is a PanelStatusFragment whose arguments carry its partition under the key
	 * PARTITION, which is what getItemPosition reads to relocate a page after setData.
	 */
	private static class TopPanelFragmentPagerAdapter extends FragmentPagerAdapter {
		@NonNull
		private List<Partition> mPartitions;

		public TopPanelFragmentPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull List<Partition> partitionNumbers) {
			super(fragmentManager);
			mPartitions = partitionNumbers;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle panelStatusFragmentArgs = new Bundle();
			panelStatusFragmentArgs.putSerializable("PARTITION", mPartitions.get(position));
			PanelStatusFragment panelStatusFragment = new PanelStatusFragment();
			panelStatusFragment.setArguments(panelStatusFragmentArgs);
			return panelStatusFragment;
		}

		/**
		 * The partition id serves as item id, so FragmentPagerAdapter tags and reuses fragments
		 * per partition rather than per position.
		 */
		@Override
		public long getItemId(int position) {
			return mPartitions.get(position).getId();
		}

		@Override
		public int getCount() {
			return mPartitions.size();
		}

		/**
		 * Returns the page's index in the new list, or POSITION_NONE when its partition is gone or
		 * it has no arguments; e.g. after [A, B, C] becomes [A, C], C's page reports 1 and B's
		 * reports POSITION_NONE.
		 */
		@Override
		public int getItemPosition(@NonNull Object object) {
			Bundle args = ((Fragment) object).getArguments();
			int position = args == null ? -1 : mPartitions.indexOf(args.getSerializable("PARTITION"));
			return position >= 0 ? position : POSITION_NONE;
		}

		/**
		 * Swaps the list reference, and notifyDataSetChanged then asks getItemPosition about each
		 * existing page.
		 */
		public void setData(@NonNull List<Partition> partitions) {
			mPartitions = partitions;
			notifyDataSetChanged();
		}

		// Page position of the given partition number
		public int getPositionByPartitionNumber(Partition partitionNumber) {
			return mPartitions.indexOf(partitionNumber);
		}
	}
}
