/*
 * Implements CamerasListView over an inflated layout. It binds views with ButterKnife and shows
 * cameras in a two-column grid filled by CamerasListAdapter, where group headers span a whole row.
 * A tap first updates the adapter's highlighted camera and then is forwarded to the listener set
 * by the presenter.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasListAdapter;

import java.util.List;
import java.util.Map;

public class CameraListViewImpl implements CamerasListView {

  @BindView(R.id.list)
  RecyclerView mCameraGrid;
  @BindView(R.id.circular_progress_bar)
  ProgressBar mProgressBar;
  @BindView(R.id.empty_list_view)
  View mEmptyListView;

  private final GridLayoutManager gridLayoutManager;
  private final CamerasListAdapter camerasListAdapter;
  private OnCameraSelectedListener onCameraSelectedListener;
  /**
   * Becomes true on the first setCameras and is never cleared; the presenter uses it to show
   * progress only before the first list.
   */
  private boolean hasCameras;

  public CameraListViewImpl(View androidView) {
        ButterKnife.bind(this, androidView);

        // Stays hidden until the presenter reports that there are no cameras.
        mEmptyListView.setVisibility(View.GONE);

        // Create the grid layout manager and set the item span size lookup method
        gridLayoutManager = new GridLayoutManager(androidView.getContext(), 2);
        // The lookup reads camerasListAdapter, which is assigned further down; it is only called
        // once the grid lays out items, by which time the adapter is attached. For example, view
        // type 0 returns 2, so a header fills the row, and any other type returns 1, so two
        // cameras sit side by side.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = camerasListAdapter.getItemViewType(position);
                // Group headers (view type 0) span the full row
                return (viewType == 0 ? 2 : 1);
            }
        });

        // Configure the camera grid
        mCameraGrid.setLayoutManager(gridLayoutManager);

        // Create the adapter and attach it to the camera grid
        camerasListAdapter = new CamerasListAdapter();
        camerasListAdapter.setOnCameraSelectedListener(
                new OnCameraSelectedListener() {
                    @Override
                    public void onCameraSelected(Camera camera) {
                        handleCameraSelected(camera);
                    }
                }
        );
        mCameraGrid.setAdapter(camerasListAdapter);
    }

  /**
   * The adapter's highlight is updated even when no listener is set.
   */
  final void handleCameraSelected(Camera camera) {
    camerasListAdapter.setSelectedCamera(camera);
    if (onCameraSelectedListener != null) {
      onCameraSelectedListener.onCameraSelected(camera);
    }
  }

  @Override
  public boolean hasCameras() {
    return hasCameras;
  }

  @Override
  public void setProgressVisible(boolean visible) {
    if (visible) {
      // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
      mProgressBar.setVisibility(View.VISIBLE);
    } else {
      mProgressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void setCameras(Map<String, List<Camera>> cameras, Camera selectedCamera) {
    camerasListAdapter.setItems(cameras, selectedCamera);
    hasCameras = true;
  }

  @Override
  public void showNoCamerasMessage(boolean visible) {
    mEmptyListView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setOnCameraSelectedListener(OnCameraSelectedListener listener) {
    onCameraSelectedListener = listener;
  }
}
