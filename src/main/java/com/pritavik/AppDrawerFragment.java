/*
 * Builds the drawer's five-entry menu into a RecyclerView and opens the screens its entries lead
 * to. Each entry is a string map with a "name" and a "preference" flag; only the tunnel entry sets
 * the flag to "1" and carries the saved "tunnel" value, which defaults to "0". Clicks go to a
 * DrawerMenuListener, which is given this fragment so it can call openBrandCode, openSettings,
 * showAbout or closeDrawer.
 */
package com.pritavik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.genusys.commonlib.AppPreferences;
import com.genusys.commonlib.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen's drawer menu: brand code, settings, the tunnel switch, about and exit.
 */
public class AppDrawerFragment extends Fragment {
	public HomeActivity homeActivity;
	public CommonUtils utils;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be a HomeActivity; any other host throws
		// ClassCastException here. closeDrawer uses this reference, so it works only after attach.
		homeActivity = (HomeActivity) context;
		utils = new CommonUtils(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drawer, container, false);
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		items.add(menuItem(getString(R.string.MenuBrand)));
		items.add(menuItem(getString(R.string.MenuSettings)));
		HashMap<String, String> tunnel = menuItem(getString(R.string.MenuTunnel));
		tunnel.put("preference", "1");
		// Reads the static AppPreferences.preferences, which must be set up before this view is
		// created.
		tunnel.put("tunnel", AppPreferences.preferences.getString("tunnel", "0"));
		items.add(tunnel);
		items.add(menuItem(getString(R.string.MenuAbout)));
		items.add(menuItem(getString(R.string.MenuExit)));
		MenuAdapter adapter = new MenuAdapter(items);
		adapter.setListener(new DrawerMenuListener(this));
		RecyclerView list = (RecyclerView) view.findViewById(R.id.menuList);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		list.setAdapter(adapter);
		return view;
	}

	/**
	 * Plain entries get preference "0"; the tunnel entry overwrites it with "1".
	 */
	private HashMap<String, String> menuItem(String name) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("name", name);
		item.put("preference", "0");
		return item;
	}

	/**
	 * Both this and openSettings open Registration; only the boolean extra differs, "brandpin"
	 * here and "setting" there.
	 */
	public void openBrandCode() {
		Intent intent = new Intent(getActivity(), Registration.class);
		intent.putExtra("brandpin", true);
		startActivity(intent);
	}

	public void openSettings() {
		Intent intent = new Intent(getActivity(), Registration.class);
		intent.putExtra("setting", true);
		startActivity(intent);
	}

	public void showAbout() {
		String version = "";
		// If the package lookup fails, the version stays empty and the dialog still shows, with
		// the error logged under "DRAWER".
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			utils.log(String.valueOf(e.getMessage()), "DRAWER");
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.version_label, version))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public void closeDrawer() {
		((DrawerLayout) homeActivity.findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START);
	}
}
