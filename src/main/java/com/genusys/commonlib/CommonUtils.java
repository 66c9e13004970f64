/*
 * Shared helper behind the app's screens and VoIP service. Its constructor opens one preferences
 * file into AppPreferences' static fields, so every instance reads and writes the same store
 * through the same editor. Server requests are built as string maps keyed by resource strings, and
 * JSON replies are read with getValue and parseDataList. openDatabase creates any missing tables
 * and returns an open handle; the other database helpers open it themselves and close it before
 * they return.
 */
package com.genusys.commonlib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Shared helpers of the app and its VoIP service: preferences, logging, JSON and Base64 messages,
 * server requests, the app database, account data and notifications.
 */
public class CommonUtils extends AppPreferences {
	private static final String TAG = "commonlib";
	private static final String DATABASE = "gtalkpbx";
	/**
	 * Notification channel id; the preferences file uses the same name.
	 */
	private static final String CHANNEL_ID = "pritavik";
	/**
	 * Both registration notifications use this id and are told apart by tag, reg or preg, so each
	 * keeps its own slot.
	 */
	private static final int REG_NOTIFICATION_ID = 1;
	/**
	 * Runs in order on every open; IF NOT EXISTS skips tables already present, so a changed
	 * definition is not applied to an existing table.
	 */
	private static final String[] SCHEMA = {
			// contact ids start again at 1 once the table is cleared, as the sync marks its pages by position
			"CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY, nid TEXT, name TEXT, cell TEXT UNIQUE, synched TEXT)",
			"CREATE TABLE IF NOT EXISTS friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, fid TEXT, name TEXT, cell TEXT, nick TEXT, approve TEXT, fav TEXT, config TEXT, UNIQUE(uid, fid))",
			"CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, time INTEGER)",
			"CREATE TABLE IF NOT EXISTS calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, calltype TEXT, time INTEGER)" };

	public static int notificationId;
	public Context context;

	public CommonUtils(Context context) {
		this.context = context;
		// The process keeps one instance per name, so every caller shares the same store
		preferences = context.getSharedPreferences("pritavik", Context.MODE_PRIVATE);
		// edit() gives a new editor on each construction; the methods here commit right after
		// staging, so nothing waits on a replaced editor.
		editor = preferences.edit();
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public void log(String msg, String tag) {
		Log.d(tag, msg);
	}

	public void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * String.valueOf makes a null message print as the text null.
	 */
	public void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public String sanitize(String s) {
		return s.trim();
	}

	/**
	 * Removes every whitespace character, inner ones included: " 12 34\n" becomes "1234".
	 */
	public String sanitizeCode(String s) {
		return s.replaceAll("\\s", "");
	}

	public void showMessage(String msg) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Parses msg afresh on each call. Returns the value as text (numbers and nested JSON via
	 * toString, a JSON null as "null"), or "" when the key is absent or msg is invalid or null;
	 * for {"a":5}, key a gives "5".
	 */
	public String getValue(String msg, String key) {
		try {
			JSONObject json = new JSONObject(msg);
			return json.has(key) ? json.get(key).toString() : "";
		} catch (Exception e) {
			return "";
		}
	}

	public boolean hasKey(String msg, String key) {
		try {
			return new JSONObject(msg).has(key);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Copies each object of the named array into its own map, with values as parsed. Any error
	 * stops the loop and returns what was read so far; for {"list":[{"a":1},5]}, the first item is
	 * kept and 5 ends the loop.
	 */
	public ArrayList<HashMap<String, Object>> parseDataList(String msg, String field) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONObject(msg).getJSONArray(field);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, item.get(key));
				}
				list.add(map);
			}
		} catch (Exception e) {
			debug("no data list " + field + ": " + e.getMessage());
		}
		return list;
	}

	/**
	 * Looks up by the resource string of resId; a missing or null value gives "".
	 */
	public String getMapValue(HashMap<String, Object> map, int resId) {
		Object value = map.get(context.getString(resId));
		return value == null ? "" : value.toString();
	}

	/**
	 * Trims before parsing; null, empty, non-numeric or out-of-range input gives 0, so " 42 "
	 * gives 42 and "4.2" gives 0.
	 */
	public int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * UTF-8 bytes to Base64 without line breaks, e.g. "hi" becomes "aGk="; decode reverses it.
	 */
	public String encode(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
	 * here.
	 */
	public String decode(String s) {
		return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/**
	 * "" stays "" without going through decode, so unset preferences read back empty.
	 */
	public String decodeValue(String s) {
		return s.equals("") ? "" : decode(s);
	}

	private String pref(int resId) {
		return preferences.getString(context.getString(resId), "");
	}

	/**
	 * Base of every request map: the method from a resource, the PBX user name as user, and "1"
	 * under the silent key when silent. Callers may overwrite these entries.
	 */
	private HashMap<String, String> createRequest(int method, boolean silent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(context.getString(R.string.METHOD), context.getString(method));
		map.put(context.getString(R.string.MUSER), pref(R.string.puser_name));
		if (silent)
			map.put(context.getString(R.string.fSilent), "1");
		return map;
	}

	/**
	 * For the standard account, the user entry from createRequest is overwritten with the standard
	 * user name and a standard flag is added.
	 */
	public HashMap<String, String> createNumberListRequest(String start, boolean standard, boolean silent) {
		HashMap<String, String> map = createRequest(R.string.MGETNUMBER, silent);
		if (standard) {
			map.put(context.getString(R.string.MUSER), pref(R.string.user_name));
			map.put(context.getString(R.string.rStandard), "1");
		}
		map.put(context.getString(R.string.fStart), start);
		return map;
	}

	public HashMap<String, String> createExtensionListRequest(String index, boolean silent) {
		HashMap<String, String> map = createRequest(R.string.MGETEXTENSION, silent);
		map.put(context.getString(R.string.fStart), index);
		return map;
	}

	/**
	 * Data goes under the literal key Data; offset 100 and limit 50 become "100" and "50".
	 */
	public HashMap<String, String> createContactSyncRequest(String data, boolean silent, int offset, int limit) {
		HashMap<String, String> map = createRequest(R.string.MCONTACTSYNC, silent);
		map.put("Data", data);
		map.put(context.getString(R.string.fStart), String.valueOf(offset));
		map.put(context.getString(R.string.flimit), String.valueOf(limit));
		return map;
	}

	/**
	 * Runs all SCHEMA statements on every open, so even a fresh install has every table. The
	 * caller owns the returned handle and must close it.
	 */
	public SQLiteDatabase openDatabase() {
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		return db;
	}

	/**
	 * Each map becomes one row, with its keys as column names; an empty list still opens and
	 * closes the database.
	 */
	private void insertRows(String table, ArrayList<HashMap<String, String>> rows, int conflict) {
		SQLiteDatabase db = openDatabase();
		for (HashMap<String, String> row : rows) {
			ContentValues values = new ContentValues();
			for (Map.Entry<String, String> entry : row.entrySet()) {
				values.put(entry.getKey(), entry.getValue());
			}
			db.insertWithOnConflict(table, null, values, conflict);
		}
		db.close();
	}

	/**
	 * CONFLICT_IGNORE skips a row that clashes on a unique column and keeps the stored row
	 * unchanged.
	 */
	public void insertContacts(ArrayList<HashMap<String, String>> rows) {
		insertRows(context.getString(R.string.dbTabContact), rows, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Both bounds are exclusive: from "0" and to "51" mark rows with _id 1 to 50.
	 */
	public void markContactsSynced(String from, String to) {
		SQLiteDatabase db = openDatabase();
		ContentValues values = new ContentValues();
		values.put(context.getString(R.string.dbColSynched), "1");
		db.update(context.getString(R.string.dbTabContact), values, "_id > ? AND _id < ?",
				new String[] { from, to });
		db.close();
	}

	/**
	 * UNIQUE(uid, fid) with CONFLICT_REPLACE deletes the clashing row and inserts the new one, so
	 * columns missing from the new map end up NULL.
	 */
	public void insertFriends(ArrayList<HashMap<String, String>> rows) {
		insertRows("friends", rows, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveNotification(String json) {
		SQLiteDatabase db = openDatabase();
		ContentValues values = new ContentValues();
		values.put("data", json);
		values.put("time", System.currentTimeMillis());
		db.insert("notifications", null, values);
		db.close();
	}

	/**
	 * Drops the first four characters of the PBX user name: "abcd1234" gives "1234", and four
	 * characters or fewer give "".
	 */
	public String getUserNumber() {
		String name = getPbxNumber();
		return name.length() > 4 ? name.substring(4) : "";
	}

	/**
	 * "abcd1234" gives "abcd"; a name of four characters or fewer comes back whole.
	 */
	public String getPbxDomain() {
		String name = getPbxNumber();
		return name.length() > 4 ? name.substring(0, 4) : name;
	}

	public String getPbxNumber() {
		return pref(R.string.puser_name);
	}

	/**
	 * Copies user, PIN and token from the reply in plain text; keys that are missing or empty keep
	 * their stored values.
	 */
	public void saveSettings(String msg) {
		saveIfPresent(msg, context.getString(R.string.MUSER), R.string.user_name, false);
		saveIfPresent(msg, "PIN", R.string.auth_id, false);
		saveIfPresent(msg, "Token", R.string.password, false);
		editor.commit();
	}

	/**
	 * Like saveSettings, but PIN and token are stored Base64-encoded, and the activated flag is
	 * set even when the reply has none of the fields.
	 */
	public void savePbxSettings(String msg) {
		saveIfPresent(msg, context.getString(R.string.MUSER), R.string.puser_name, false);
		saveIfPresent(msg, "PIN", R.string.pauth_id, true);
		saveIfPresent(msg, "Token", R.string.ppassword, true);
		editor.putBoolean(context.getString(R.string.PBXACTIVATED), true);
		editor.commit();
	}

	/**
	 * Only stages the value on the shared editor; the caller commits.
	 */
	private void saveIfPresent(String msg, String key, int prefId, boolean encoded) {
		String value = getValue(msg, key);
		if (!value.equals(""))
			editor.putString(context.getString(prefId), encoded ? encode(value) : value);
	}

	/**
	 * Clears only the standard account's credentials and its reg notification; PBX data and the
	 * database stay.
	 */
	public void logout() {
		editor.remove(context.getString(R.string.user_name));
		editor.remove(context.getString(R.string.auth_id));
		editor.remove(context.getString(R.string.password));
		editor.commit();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel("reg", REG_NOTIFICATION_ID);
	}

	/**
	 * Clears the PBX credentials and flag and empties the contact, friends and notifications
	 * tables; the call log stays.
	 */
	public void clearUserData() {
		editor.remove(context.getString(R.string.puser_name));
		editor.remove(context.getString(R.string.pauth_id));
		editor.remove(context.getString(R.string.ppassword));
		editor.remove(context.getString(R.string.PBXACTIVATED));
		editor.commit();
		SQLiteDatabase db = openDatabase();
		db.delete(context.getString(R.string.dbTabContact), null, null);
		db.delete("friends", null, null);
		db.delete("notifications", null, null);
		db.close();
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Made on first use and committed, so it stays the same until the preferences are cleared.
	 */
	public String getDeviceKey() {
		String key = preferences.getString("device_key", "");
		if (key.equals("")) {
			key = UUID.randomUUID().toString();
			editor.putString("device_key", key);
			editor.commit();
		}
		return key;
	}

	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Keeps digits only: "+12 34-56" gives "123456".
	 */
	public String formatNumber(String n) {
		return n.replaceAll("[^0-9]", "");
	}

	public Intent getLaunchIntent() {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/**
	 * Request code 0 with the same action gives the same PendingIntent each time, so a new alarm
	 * replaces one still pending.
	 */
	public void setAlarm(long ms) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				new Intent(context.getString(R.string.regbroadcast)), 0);
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ms, pending);
	}

	public void showNotification(String title, String text, String ticker, Intent intent,
			boolean ongoing, int id, String tag) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		// With flags 0, an existing PendingIntent with the same id and intent is reused with its
		// original extras.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.sym_action_call).setContentTitle(title)
				.setContentText(text).setTicker(ticker).setOngoing(ongoing)
				.setContentIntent(pending);
		// Tag and id identify the notification, so a later call with both the same updates it in
		// place.
		manager.notify(tag, id, builder.build());
	}

	public void showRegistrationNotification(boolean registered, Intent intent) {
		String text = context.getString(registered ? R.string.ready_for_call : R.string.not_registered);
		showNotification(context.getString(R.string.app_name), text, text, intent, true,
				REG_NOTIFICATION_ID, "reg");
	}

	/**
	 * Same id as the reg notification but tag preg, so the two show side by side.
	 */
	public void showPbxRegistrationNotification(boolean registered, Intent intent) {
		String text = context.getString(registered ? R.string.ready_for_call : R.string.not_registered);
		showNotification(context.getString(R.string.pbx_name), text, text, intent, true,
				REG_NOTIFICATION_ID, "preg");
	}
}
