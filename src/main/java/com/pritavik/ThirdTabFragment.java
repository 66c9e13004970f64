package com.pritavik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.genusys.commonlib.BaseFragment;

/**
 * The third tab. Nothing in the app says what it shows, so it shows an empty view.
 */
public class ThirdTabFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new View(getActivity());
	}
}
