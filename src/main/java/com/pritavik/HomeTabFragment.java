/*
 * One fragment per home tab. newInstance stores the tab index in the arguments, and onCreateView
 * inflates a container layout and shows the dialpad, second or third tab fragment as a child for
 * index 0, 1 or 2.
 */
package com.pritavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.genusys.commonlib.BaseFragment;

public class HomeTabFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.child_fragment, container, false);
		// Reads BaseFragment's arguments field. An index outside 0 to 2 leaves the container
		// empty.
		int index = this.arguments.getInt("tab");
		if (index == 0) {
			showChildFragment(new DialpadFragment());

		} else if (index == 1) {
			showChildFragment(new SecondTabFragment());

		} else if (index == 2) {
			showChildFragment(new ThirdTabFragment());

		} 
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		helper.log("onactivity result hometabfrag");
		// The logging wraps the super call; the result is passed on unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		helper.log("activity result hometabfrag");

	}

	/**
	 * Called by TabPagerAdapter.getItem, which passes the page position as the tab index.
	 */
	public static HomeTabFragment newInstance(int i) {
		HomeTabFragment myFragment = new HomeTabFragment();
		Bundle args = new Bundle();
		args.putInt("tab", i);
		myFragment.setArguments(args);

		return myFragment;
	}

}
