/*
 * Drives the DraredexVoip service under Robolectric and checks what it does with server traffic:
 * pushed notifications, a split settings answer, PBX call and friend-sync data, contact uploads,
 * re-registration after network changes and keep-alives, Bluetooth SCO broadcasts, and update
 * links. Each test gets a freshly provisioned service from setUp. It feeds input through
 * StandInServer, intents or callBack, and lets queued work run with idle(). It then reads the
 * results back from shared preferences, broadcast intents or the app database through rows().
 */
package com.draredex.service;

import static com.draredex.service.DraredexVoipTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.provider.ContactsContract;

import com.genusys.commonlib.CommonUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
	DraredexVoip voip;

	@Before
	public void setUp() {
		voip = provision();
	}

	/**
	 * Returns the first column of every result row, each followed by a semicolon, so rows "a" and
	 * "b" give "a;b;" and no rows give the empty string; the database and cursor are opened and
	 * closed on every call.
	 */
	static String rows(String sql) {
		SQLiteDatabase db = new CommonUtils(app).openDatabase();
		Cursor c = db.rawQuery(sql, null);
		String out = "";
		while (c.moveToNext())
			out += c.getString(0) + ";";
		c.close();
		db.close();
		return out;
	}

	@Test
	public void serverNotificationsAndSettingsAnswerAreStored() {
		// Seeds a different auth_id first, so the later equality with ME can only pass if the SYNC
		// notification rewrote it.
		prefs.edit().putString("auth_id", "old").commit();
		start();
		StandInServer.notify("VM", "From:" + BOB);
		idle();
		assertTrue(rows("SELECT data FROM notifications").contains(BOB));
		StandInServer.notify("SYNC", "");
		idle();
		assertEquals(ME, prefs.getString("auth_id", ""));
		StandInServer.notify("LOGOUT", "");
		idle();
		assertFalse(sent(R.string.ACTION_LOGOUT).isEmpty());
	}

	@Test
	public void pbxCallConnectAddsOtherPartyAsFriend() {
		pbx();
		start();
		voip.makeCall("20002");
		idle();
		// After the call to 20002 connects, the friends table holds exactly one row, its columns
		// joined with bars: uid 20001, fid and cell both 100120002, name "Ext 2".
		assertEquals("20001|100120002|Ext 2|100120002;",
				rows("SELECT uid || '|' || fid || '|' || name || '|' || cell FROM friends"));
		// The other party's fid is also used as a preference key, holding "0".
		assertEquals("0", prefs.getString("100120002", ""));
	}

	@Test
	public void friendsSyncPushStoresWholeExtensionList() {
		pbx();
		start();
		// Delivers a friends-sync push as a service start intent whose data is an empty JSON
		// object; the expected fids ME, BOB and 100120002 are read in insertion order.
		start(new Intent(app, DraredexVoip.class).putExtra(app.getString(R.string.ExtraFriendsSYNC), "1")
				.putExtra("data", "{}"));
		assertEquals(ME + ";" + BOB + ";100120002;", rows("SELECT fid FROM friends ORDER BY _id"));
	}

	@Test
	public void multiPartAnswerIsJoinedOnlyWhenAllPartsCame() {
		start();
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("Method", "SETTING");
		// The returned sequence number is echoed in the answer's SCeq and in every part's suffix.
		int seq = voip.sendDataToServer(request, 0);
		idle();
		String json = "{\"ResCode\":\"200\",\"SCeq\":\"" + seq + "\",\"PIN\":\"7777\"}";
		// Splits the answer into three nearly equal pieces; if seq were 1 the JSON would be 41
		// characters, size 14, and the pieces would cover 0–14, 14–28 and 28–41, the last one
		// shorter.
		int size = json.length() / 3 + 1;
		String[] parts = new String[3];
		for (int i = 0; i < 3; i++)
			parts[i] = b64(json.substring(i * size, Math.min(json.length(), (i + 1) * size))) + "3" + (i + 1) + seq + "~";
		// Parts arrive out of order (third, first, second); the check at the top of each round
		// shows auth_id is still ME after zero, one and two parts, so nothing is applied from a
		// partial answer.
		for (int i : new int[] { 2, 0, 1 }) {
			assertEquals(ME, prefs.getString("auth_id", ""));
			voip.callBack(parts[i].getBytes(), 212, 0, new byte[0], 0);
		}
		// Only after the third part does the joined answer take effect, with its PIN stored under
		// auth_id.
		assertEquals("7777", prefs.getString("auth_id", ""));
	}

	@Test
	public void contactChangeStoresUploadsAndMarksContactsSynced() throws Exception {
		CommonUtils former = new CommonUtils(app); // a former account's page of contacts, cleared at its logout
		ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
		// Fifty numbers, 5559990 to 55599949, belong to the earlier account; the final four-row
		// check shows none of them remain.
		for (int i = 0; i < 50; i++)
			contacts.add(new HashMap<String, String>(Collections.singletonMap("cell", "555999" + i)));
		former.insertContacts(contacts);
		former.clearUserData();
		pbx();
		List<String> server = new ArrayList<String>(asList("5551110000", "5551110001", "5551110002"));
		// The server already holds three numbers for EXT, and all of them must end up stored
		// locally as synched next to the new phone contact.
		StandInServer.uploaded.put(EXT, server);
		PhoneContactsProvider.install("1", "Ann", "(555) 222-0000");
		start();
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_VCARD_URI, null);
		idle();
		// The upload is awaited in real time, up to 200 rounds of 50 ms (10 seconds), until the
		// new number reaches the server list.
		for (int i = 0; i < 200 && !server.contains("5552220000"); i++)
			Thread.sleep(50);
		// The extra pause and idle give the work that follows the upload time to finish before the
		// checks.
		Thread.sleep(200);
		idle();
		assertEquals(4, server.size());
		// "(555) 222-0000" is stored with its punctuation removed, and every row carries synched
		// 1.
		assertEquals("5551110000:1;5551110001:1;5551110002:1;5552220000:1;",
				rows("SELECT cell || ':' || synched FROM contacts ORDER BY cell"));
	}

	@Test
	public void connectivityChangesAndKeepAliveRegisterAgain() {
		start();
		network(false);
		// With the network down, the latest registration broadcast reports a network problem, a
		// false status and the no_network text.
		Intent status = last(R.string.registrationaction);
		assertTrue(status.getBooleanExtra("netproblem", false));
		assertFalse(status.getBooleanExtra("status", true));
		assertEquals(app.getString(R.string.no_network), status.getStringExtra("msg"));
		// Clearing the registered set before each trigger makes the contains checks prove a new
		// registration, not the one from start().
		StandInServer.registered.clear();
		network(true);
		assertTrue(StandInServer.registered.contains(ME));
		assertTrue(last(R.string.registrationaction).getBooleanExtra("status", false));
		StandInServer.registered.clear();
		broadcast(app.getString(R.string.regbroadcast));
		assertTrue(StandInServer.registered.contains(ME));
	}

	@Test
	public void bluetoothScoStateIsFollowedAndBroadcast() {
		start();
		for (int state : new int[] { AudioManager.SCO_AUDIO_STATE_CONNECTED, AudioManager.SCO_AUDIO_STATE_DISCONNECTED }) {
			app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
					.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
			idle();
			boolean on = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
			assertEquals(on, voip.bluetoothScoOn);
			// The default passed is the opposite of the expected value, so a broadcast without the
			// extra fails.
			assertEquals(on, last(R.string.bluetoothaction).getBooleanExtra("bluetooth", !on));
		}
	}

	@Test
	public void updateUrlsBroadcastOnlyThisAppsUpdateAndFetchTheLibraryOverTls() throws Exception {
		start();
		// Only the 00000_app.apk link is broadcast; the 01001_ link produces nothing, since
		// exactly two updateavailable broadcasts follow.
		StandInServer.event(700, "http://127.0.0.1/01001_app.apk", "", 0);
		StandInServer.event(700, "http://127.0.0.1/00000_app.apk", "", 0);
		StandInServer.event(201, "Registered||127.0.0.1/00000_new.apk|25.00|60|127.0.0.1", "", 0);
		idle();
		List<Intent> updates = sent(R.string.updateavailable);
		assertEquals(2, updates.size());
		assertEquals("http://127.0.0.1/00000_app.apk", updates.get(0).getStringExtra("path"));
		assertEquals("http://127.0.0.1/00000_new.apk", updates.get(1).getStringExtra("path"));
		// Listens on a free loopback port with a backlog of one; the 5-second accept timeout makes
		// the test fail rather than hang if the library fetch never connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			StandInServer.event(201, "Registered||127.0.0.1:" + server.getLocalPort() + "/00000_gsip.so|25.00|60|127.0.0.1", "", 0);
			idle();
			try (Socket fetch = server.accept()) {
				assertEquals(0x16, fetch.getInputStream().read()); // a TLS handshake, not a plain GET
			}
		}
	}
}
