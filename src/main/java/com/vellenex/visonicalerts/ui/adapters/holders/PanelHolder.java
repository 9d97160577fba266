/*
 * Holds one list row's panel id and alias text views, looked up once when the holder is built.
 */
package com.vellenex.visonicalerts.ui.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;

public class PanelHolder extends RecyclerView.ViewHolder {
	public final TextView panelId;
	public final TextView panelAlias;

	/**
	 * Both lookups run once per inflated row, not on every bind.
	 */
	public PanelHolder(View view) {
		super(view);
		panelId = (TextView) view.findViewById(R.id.panel_id);
		panelAlias = (TextView) view.findViewById(R.id.panel_alias);
	}
}
