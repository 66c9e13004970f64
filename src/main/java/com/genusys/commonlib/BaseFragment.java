package com.genusys.commonlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base tab fragment: keeps its arguments and a CallHelper, and shows one child fragment in its
 * childContainer.
 */
public class BaseFragment extends Fragment {
	public Bundle arguments;
	public CallHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		helper = new CallHelper(getActivity());
	}

	public void showChildFragment(Fragment f) {
		getChildFragmentManager().beginTransaction().replace(R.id.childContainer, f).commit();
	}
}
