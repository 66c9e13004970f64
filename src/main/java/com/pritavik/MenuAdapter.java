/*
 * Binds drawer menu rows from maps with "name" and "preference" keys, plus a "tunnel" key on
 * preference rows. Rows whose preference is "1" show a switch. Each bind attaches a
 * MenuRowClickListener and a MenuSwitchListener, and both report to the listener set through
 * setListener, which must be set before a row is tapped.
 */
package com.pritavik;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuAdapter extends RecyclerView.Adapter {


	private ArrayList<HashMap<String, String>> items;
	public MenuActionListener listener;
	public Context context;

	@Override
	public MenuViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		bindRow((MenuViewHolder) holder, position);
	}

	public MenuAdapter(ArrayList<HashMap<String, String>> items) {
		this.items = items;
	}

	public MenuViewHolder inflateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menulistrow, parent, false);
		// The context is captured at inflation, and bindRow uses it to resolve the colour
		// resource, so binding relies on a holder having been created first.
		context = parent.getContext();
		return new MenuViewHolder(this, v);

	}

	public void setListener(MenuActionListener listener) {
		this.listener = listener;
	}

	public void bindRow(final MenuViewHolder holder,
			int position) {
		final HashMap<String, String> item = items
				.get(position);
		String name = item.get("name").toString();
		String preference = item.get("preference").toString();
		holder.nameText.setText(name);
		// Rows with a preference show an on/off switch
		if (preference.equalsIgnoreCase("1")) {
			holder.preferenceSwitch.setVisibility(View.VISIBLE);
			String tunnel=item.get("tunnel").toString();
			// drop a recycled row's listener first, so setting the state toggles no other item
			holder.preferenceSwitch.setOnCheckedChangeListener(null);
			holder.preferenceSwitch.setChecked(tunnel.equalsIgnoreCase("1"));
			// dpToPx(8) converts 8 dp to pixels with the system display density, for example 16 px
			// at density 2.0.
			holder.preferenceSwitch.setThumbTextPadding(dpToPx(8));
			// The label shows the current state, e.g. name + " : ON " when tunnel is "1", in the
			// same format MenuSwitchListener writes.
			holder.nameText.setText(name+(tunnel.equalsIgnoreCase("1")? " : ON ":" : OFF"));
		} else {
			holder.preferenceSwitch.setVisibility(View.GONE);
		}
		// Attached after setChecked, so setting the initial state above does not fire a toggle.
		holder.preferenceSwitch.setOnCheckedChangeListener(new MenuSwitchListener(this,holder,item));
		holder.rowRoot.setOnClickListener(new MenuRowClickListener(this,item));
		// An empty name marks the rounded bottom row; other rows get a white background. The
		// background is reset on each bind because holders are recycled.
		if(name.equalsIgnoreCase(""))
			holder.rowRoot.setBackgroundResource(R.drawable.curvedbottomprimary);
		else
			holder.rowRoot.setBackgroundColor(Color.parseColor(context.getString(R.color.White)));
	}
	
	 public static int dpToPx(int dp) {
		    // The cast truncates toward zero, so 8 dp at density 1.5 gives 12 px.
		    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
		}


	@Override
	public int getItemCount() {
		return items.size();
	}
}
