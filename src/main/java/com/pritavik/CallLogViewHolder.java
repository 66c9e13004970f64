/*
 * Looks up every widget that a call row, section header or footer layout might hold. Fields for
 * views absent from the inflated layout are left null, and bindCall checks several of them before
 * use. Three separate try blocks keep a failure in one group from skipping the lookups in the
 * others.
 */
package com.pritavik;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CallLogViewHolder extends RecyclerView.ViewHolder {

	public TextView nameText, numberText, timeText, dateText, itemText, footerText;
	public ProgressBar progressBar;
	public ImageView callImage, notImage, deleteImage, callTypeIcon;
	public LinearLayout rootView, rightLayout, contentLayout, newLayout,
			deleteRightLayout, progressLayout;

	public CallLogViewHolder(View itemView) {
		super(itemView);
		// findViewById returns null for an id missing from the layout rather than throwing, so on
		// a section layout these fields simply stay null. A failing cast would stop this group
		// part-way.
		try {
			rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
			nameText = (TextView) itemView.findViewById(R.id.txtName);
			numberText = (TextView) itemView.findViewById(R.id.txtNum);
			timeText = (TextView) itemView.findViewById(R.id.txtTime);
			dateText = (TextView) itemView.findViewById(R.id.txtDate);
			callImage = (ImageView) itemView.findViewById(R.id.imgCall);
			notImage = (ImageView) itemView.findViewById(R.id.imgNot);
			deleteImage = (ImageView) itemView.findViewById(R.id.imgDel);
			callTypeIcon = (ImageView) itemView.findViewById(R.id.imgCallType);
			rightLayout = (LinearLayout) itemView.findViewById(R.id.linRight);
			contentLayout = (LinearLayout) itemView
					.findViewById(R.id.linContent);
			newLayout = (LinearLayout) itemView.findViewById(R.id.linNew);
			deleteRightLayout = (LinearLayout) itemView
					.findViewById(R.id.linDelRight);
			progressLayout = (LinearLayout) itemView
					.findViewById(R.id.linProgress);
		} catch (Exception e) {
		}

		try {
			// Set only for layouts containing R.id.item, which bindSection writes the section
			// label into.
			itemText = (TextView) itemView.findViewById(R.id.item);
		} catch (Exception e) {
		}

		try {
			// Footer widgets; the adapter's bindFooter does not touch them.
			footerText = (TextView) itemView.findViewById(R.id.listFooter);
			progressBar = (ProgressBar) itemView.findViewById(R.id.listProgress);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
