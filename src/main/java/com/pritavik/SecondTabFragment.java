/*
 * Shows the call log from the calllog table as a flat list of ListItem rows, rebuilt from the
 * database on each onResume and after each delete. The adapter holds the same rows list that this
 * fragment clears and refills, so notifyDataSetChanged is enough to refresh it. Taps dial through
 * the BaseFragment helper, and long presses delete every call to that number.
 */
package com.pritavik;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.genusys.commonlib.BaseFragment;
import com.genusys.commonlib.CommonUtils;
import com.genusys.commonlib.ListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The call log tab: calls from the calllog table, newest first, under a section row per day. A
 * tap dials the number, a long press deletes its calls.
 */
public class SecondTabFragment extends BaseFragment implements CallActionListener {
	private ArrayList<ListItem> rows = new ArrayList<ListItem>();
	private CallLogAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calllog, container, false);
		RecyclerView list = (RecyclerView) view.findViewById(R.id.callList);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new CallLogAdapter(getActivity(), rows, helper);
		adapter.setListener(this);
		list.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCalls();
	}

	// Rebuilds the rows: a section row each time the date changes, then that day's calls.
	private void loadCalls() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		rows.clear();
		SQLiteDatabase db = new CommonUtils(getActivity()).openDatabase();
		// Newest first; _id breaks ties between calls with the same time. The time column is read
		// as milliseconds for Date.
		Cursor cursor = db.rawQuery("SELECT number, name, calltype, time FROM calllog ORDER BY time DESC, _id DESC", null);
		String lastDate = "";
		while (cursor.moveToNext()) {
			Date time = new Date(cursor.getLong(3));
			String date = dateFormat.format(time);
			// Because lastDate starts empty, the first call always opens a section. Example: calls
			// at 10:00 and 09:00 on one day and 18:00 the day before give a section, two calls, a
			// section and one call.
			if (!date.equals(lastDate)) {
				ListItem section = new ListItem();
				section.isSection = true;
				section.data.put("data", date);
				rows.add(section);
				lastDate = date;
			}
			ListItem call = new ListItem();
			call.data.put("number", cursor.getString(0));
			call.data.put("name", cursor.getString(1));
			call.data.put("calltype", cursor.getString(2));
			call.data.put("time", timeFormat.format(time));
			call.data.put("date", date);
			rows.add(call);
		}
		cursor.close();
		db.close();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNumberLongClick(String number) {
		SQLiteDatabase db = new CommonUtils(getActivity()).openDatabase();
		// Deletes all rows for that number, not only the one pressed, then rebuilds the list.
		db.delete("calllog", "number = ?", new String[] { number });
		db.close();
		loadCalls();
	}

	@Override
	public void onNumberClick(String number, String dialNumber) {
		// Dials the second argument, not number.
		helper.makeCall(dialNumber);
	}
}
