/*
 * Holds the widgets of one drawer menu row, found once by id in the inflated menulistrow layout,
 * so bindRow can fill them without repeated lookups. preferenceSwitch must be a SwitchCompat in
 * that layout, or the cast throws during construction.
 */
package com.pritavik;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuViewHolder extends RecyclerView.ViewHolder {

	public LinearLayout rowRoot;
	public TextView nameText;
	public ImageView iconImage;
	public SwitchCompat preferenceSwitch;
	final MenuAdapter adapter;
	public MenuViewHolder(MenuAdapter menuAdapter, View view) {
		super(view);
		adapter = menuAdapter;
		rowRoot=(LinearLayout) view.findViewById(R.id.linRowRoot);
		nameText = (TextView) view.findViewById(R.id.txtMenuName);
		iconImage = (ImageView) view.findViewById(R.id.imgMenu);
		preferenceSwitch=(SwitchCompat) view.findViewById(R.id.preference);
	}

}
