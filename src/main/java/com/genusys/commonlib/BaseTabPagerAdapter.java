package com.genusys.commonlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter with a fixed number of tabs; subclasses supply the fragments and icons.
 */
public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {
	protected Context context;
	protected int totalTabs;

	public BaseTabPagerAdapter(FragmentManager fm, Context context, int totalTabs) {
		super(fm);
		this.context = context;
		this.totalTabs = totalTabs;
	}

	@Override
	public int getCount() {
		return totalTabs;
	}

	public Drawable getPageIcon(int position) {
		return null;
	}
}
