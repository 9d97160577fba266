/*
 * Holds the header TextView of a camera group row and sets its title, using GONE when hidden so
 * that the header takes no space in the list.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;

public class CameraGroupHeaderViewHolder extends RecyclerView.ViewHolder {

  private final TextView cameraGroupHeader;

  public CameraGroupHeaderViewHolder(View itemView) {
    super(itemView);
    cameraGroupHeader = (TextView) itemView.findViewById(R.id.camera_group_header_text);
  }

  public void setTitle(String groupTitle, boolean isVisible) {
    cameraGroupHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    cameraGroupHeader.setText(groupTitle);
  }
}
