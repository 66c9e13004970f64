/*
 * Drives CommonCallControl through Robolectric against StandInServer. setUp provisions the account
 * as DraredexVoipTest does, makes 5550101 reachable and starts the service. Each test then builds
 * call screens, clicks their buttons and runs the main looper with idle. It checks the screen
 * text, the call broadcast codes, the server's call state and the calllog row.
 */
package com.draredex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.genusys.commonlib.CommonUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		DraredexVoipTest.provision();
		StandInServer.addReachable("5550101");
		DraredexVoipTest.start();
	}

	/**
	 * Builds, creates and resumes the activity, then runs the main looper's due work so the screen
	 * shows the call before a test reads it.
	 */
	private static CommonCallControl screen(Intent intent) {
		CommonCallControl screen = Robolectric.buildActivity(CommonCallControl.class, intent).setup().get();
		idle(0);
		return screen;
	}

	private CommonCallControl dial(String number) {
		return screen(new Intent(app, CommonCallControl.class).putExtra("num", number).putExtra("Incoming", false));
	}

	/**
	 * Advances the paused main looper's clock by ms and runs everything due by then; 0 runs only
	 * what is already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String status(CommonCallControl screen) {
		return ((TextView) screen.findViewById(R.id.txtCallStatus)).getText().toString();
	}

	private static void click(CommonCallControl screen, int id) {
		screen.findViewById(id).performClick();
		idle(0);
	}

	private List<Integer> callCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (app.getString(R.string.callbroadcast).equals(intent.getAction()))
				codes.add(intent.getIntExtra("code", 0));
		return codes;
	}

	/**
	 * Reads the calltype of the first calllog row for the number. The tests expect "0" for
	 * outgoing calls, failed ones included, "1" for an answered incoming call and "2" for one hung
	 * up unanswered.
	 */
	private String loggedType(String number) {
		SQLiteDatabase db = new CommonUtils(app).openDatabase();
		Cursor cursor = db.rawQuery("SELECT calltype FROM calllog WHERE number = ?", new String[] { number });
		cursor.moveToFirst();
		String type = cursor.getString(0);
		db.close();
		return type;
	}

	@Test
	public void callScreenFollowsOutgoingAndIncomingCallsAndLogsThem() {
		CommonCallControl out = dial("5550101");
		// The codes a connected outgoing call broadcasts, in this order.
		assertEquals(Arrays.asList(100, 180, 200), callCodes());
		assertEquals("Connected", status(out));
		click(out, R.id.tglMute);
		assertEquals(1, StandInServer.micMute);
		click(out, R.id.tglSpeaker);
		assertTrue(out.voip.speakerphoneOn);
		click(out, R.id.dtmf7);
		assertEquals("7", StandInServer.lastCall().dtmf);
		click(out, R.id.btnHangUp);
		assertEquals("ended", StandInServer.lastCall().state);
		assertTrue(out.isFinishing());
		assertEquals("0", loggedType("5550101"));

		String id = StandInServer.callIn("5550102", "Bob", 30, false);
		idle(0);
		assertEquals("ringing", StandInServer.calls.get(id).state);
		// The incoming call opens the call screen by itself; the test takes that intent from the
		// started activities and builds the screen from it.
		CommonCallControl in = screen(shadowOf(app).getNextStartedActivity());
		assertEquals("Bob", ((TextView) in.findViewById(R.id.txtCallName)).getText().toString());
		assertEquals(in.getString(R.string.incoming_call), status(in));
		click(in, R.id.btnAnswer);
		assertEquals("answered", StandInServer.calls.get(id).state);
		assertEquals("Connected", status(in));
		idle(3000);
		StandInServer.farEndHangUp(id);
		idle(0);
		assertTrue(in.isFinishing());
		assertEquals("1", loggedType("5550102"));
	}

	@Test
	public void rejectedIncomingAndFailedOutgoingCloseTheScreen() {
		// 5559999 was never made reachable, so the dial fails with "Not Found" and the screen
		// closes on its own.
		CommonCallControl out = dial("5559999");
		assertEquals("Not Found", status(out));
		assertTrue(out.isFinishing());
		assertEquals("0", loggedType("5559999"));
		String id = StandInServer.callIn("5550102", "", 30, false);
		idle(0);
		CommonCallControl in = screen(shadowOf(app).getNextStartedActivity());
		// With an empty caller name, the screen shows the number instead.
		assertEquals("5550102", ((TextView) in.findViewById(R.id.txtCallName)).getText().toString());
		click(in, R.id.btnHangUp);
		assertEquals("ended", StandInServer.calls.get(id).state);
		assertTrue(in.isFinishing());
		assertEquals("2", loggedType("5550102"));
	}
}
