/*
 * Flattens a map of group titles to camera lists into RecyclerView rows: each group gives one
 * header row followed by its cameras, in the map's key order. getCameraForPosition and
 * getHeaderForPosition walk the groups to turn a flat position back into a camera or a title.
 * itemsCount caches the row total computed in setItems, so the map must not change between
 * setItems calls. The selected camera and the click listener are handed to each bound camera row.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list.CameraGroupHeaderViewHolder;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list.CameraViewHolder;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list.OnCameraSelectedListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CamerasListAdapter extends RecyclerView.Adapter {

    /**
     * Group count plus camera count, computed in setItems. It stays 0 before setItems, so no
     * position is bound while items is still null.
     */
    private int itemsCount;
    private Camera selectedCamera;
    private OnCameraSelectedListener cameraSelectedListener;

    public static final class ViewType {
        public static final int HEADER = 0;
        public static final int CAMERA = 1;
    }

    private Map<String, List<Camera>> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        if (ViewType.CAMERA == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_item, parent, false);
            result = new CameraViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_group_header, parent, false);
            result = new CameraGroupHeaderViewHolder(view);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Camera camera = getCameraForPosition(position);
        if(CameraViewHolder.class.isAssignableFrom(holder.getClass())) {
            ((CameraViewHolder) holder).setCamera(camera, selectedCamera != null && camera != null && camera.getZone() == selectedCamera.getZone());
            if (cameraSelectedListener != null) {
                ((CameraViewHolder) holder).setCameraSelectedListener(cameraSelectedListener);
            }
        }
        if(CameraGroupHeaderViewHolder.class.isAssignableFrom(holder.getClass())) {
            final String groupTitle = getHeaderForPosition(position);
            ((CameraGroupHeaderViewHolder) holder).setTitle(groupTitle, groupTitle != null && !groupTitle.isEmpty());
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The listener is cleared when the row is recycled, so a recycled row reports no clicks
        // until it is bound again.
        if(CameraViewHolder.class.isAssignableFrom(holder.getClass())) {
            if (cameraSelectedListener != null) {
                ((CameraViewHolder) holder).setCameraSelectedListener(null);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Header positions are the first row of each group, so groups of 2 and 1 cameras put headers
     * at 0 and 3. Any other position returns an empty string.
     */
    private String getHeaderForPosition(int position) {
        Set<String> keySet = items.keySet();
        int start = 0;

        for (String path : keySet) {
            List<Camera> currentCameras = items.get(path);
            int categorySize = currentCameras.size();

            if (position == start) {
                return path;
            }
            start += categorySize + 1;
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return itemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        Camera camera = getCameraForPosition(position);

        // Header rows, and cameras of any type other than PIR, use the header layout.
        int result = ViewType.HEADER; // default
        if(camera != null) {
            switch (camera.getType()) {
                case PIR:
                    result = ViewType.CAMERA;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Nullable
    private Camera getCameraForPosition(int position) {
        Set<String> keySet;
        Camera camera = null;
        keySet = items.keySet();
        int start = 0;

        for (String path : keySet) {
            List<Camera> currentCameras = items.get(path);
            int categorySize = currentCameras.size();

            // Positions start+1 through start+size belong to this group. With groups of 2 and 1
            // cameras, position 4 fails the first group (start 0), start moves to 3, and the
            // position maps to index 4-(3+1)=0 of the second group.
            if (position > start && position <= (start + categorySize)) {
                camera = currentCameras.get(position - (start + 1));
                break;
            } else {
                start += categorySize + 1;
            }
        }
        return camera;
    }

    public void setItems(Map<String, List<Camera>> items, Camera selectedCamera) {
        this.items = items;
        this.selectedCamera = selectedCamera;
        Set<String> keySet = items.keySet();
        // For example, two groups of 2 and 1 cameras give 2 headers plus 3 cameras, 5 rows in all.
        itemsCount = keySet.size(); // HeaderViews

        // Cameras
        for (String path : keySet) {
            itemsCount += items.get(path).size();
        }
        notifyDataSetChanged();
    }

    public void setSelectedCamera(Camera selectedCamera) {
        this.selectedCamera = selectedCamera;
        // A full refresh redraws every row, so the old selection loses its highlight and the new
        // one gains it.
        notifyDataSetChanged();
    }

    public void setOnCameraSelectedListener(OnCameraSelectedListener cameraSelectedListener) {
        this.cameraSelectedListener = cameraSelectedListener;
    }

}
