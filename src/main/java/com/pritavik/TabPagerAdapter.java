/*
 * Supplies the home screen's tab pages to BaseTabPagerAdapter. Each position becomes a
 * HomeTabFragment for that index, and every position, including any past 2, shows the same
 * contacts icon.
 */
package com.pritavik;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.genusys.commonlib.BaseTabPagerAdapter;

public class TabPagerAdapter extends BaseTabPagerAdapter {
	@Override
	public Drawable getPageIcon(int position) {
		Drawable drawable = null;

		switch (position) {
		case 0:
			// There is one case per tab, and all four branches load R.drawable.contacts.
			drawable = context.getResources().getDrawable(R.drawable.contacts);
			break;
		case 1:
			drawable = context.getResources().getDrawable(R.drawable.contacts);
			break;
		case 2:
			drawable = context.getResources().getDrawable(R.drawable.contacts);
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.contacts);

		}
		return drawable;
	}

	public TabPagerAdapter(FragmentManager fm, Context context, int totalTabs) {
		super(fm, context, totalTabs);
		
	}

	@Override
	public Fragment getItem(int position) {
		
		// A new fragment is created on each call; position 0 leads to the dialpad, and 1 and 2 to
		// the other tab fragments.
		HomeTabFragment frag= HomeTabFragment.newInstance(position);
		return frag;
		
	}
	
}
