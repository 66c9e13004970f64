/*
 * Tests the DraredexVoip service through Robolectric against StandInServer, which holds brands,
 * accounts, registrations and calls and records what the service sends it. provision resets that
 * server, adds brand 1001 with two accounts, writes the credentials to the "pritavik" preferences
 * and installs the service through AppHost. start then delivers a start intent. Tests read results
 * from the broadcasts the application recorded, filtered by action in sent, last and codes, and
 * also from toasts, notifications and server state.
 */
package com.draredex.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pritavik.AppHost;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DraredexVoipTest {
	static final String ME = "5550100", BOB = "5550111", EXT = "100120001";
	static Application app;
	static SharedPreferences prefs;
	/**
	 * The server account for ME, kept so tests can change its password or balance later.
	 */
	static StandInServer.Account me;
	static NetworkInfo net, wifi;
	DraredexVoip voip;

	@Before
	public void setUp() {
		voip = provision();
	}

	/**
	 * CallScreenTest also calls this, so it must leave a complete setup and return the installed
	 * service.
	 */
	public static DraredexVoip provision() {
		app = RuntimeEnvironment.getApplication();
		StandInServer.reset();
		StandInServer.addBrand("1001", "Stand-in Telecom");
		me = StandInServer.addAccount("1001", ME, "secret", "25.00", "Me");
		StandInServer.addAccount("1001", BOB, "pw", "1.00", "Bob");
		prefs = app.getSharedPreferences("pritavik", 0);
		prefs.edit().putString("brand_code", "1001").putString("user_name", ME).putString("auth_id", ME)
				.putString("password", "secret").commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		net = cm.getActiveNetworkInfo();
		wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return AppHost.install();
	}

	/**
	 * Activates PBX: the id and password of extension EXT are stored Base64-encoded, and a second
	 * extension, 100120002, is added on the same brand. Both server accounts have an empty
	 * balance.
	 */
	static void pbx() {
		prefs.edit().putString("puser_name", EXT).putString("pauth_id", b64(EXT)).putString("ppassword", b64("ppw"))
				.putBoolean("PBXACTIVATED", true).commit();
		StandInServer.addAccount("1001", EXT, "ppw", "", "Ext 1");
		StandInServer.addAccount("1001", "100120002", "x", "", "Ext 2");
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	static void start(Intent intent) {
		app.startService(intent);
		AppHost.runStartedServices();
	}

	static void start() {
		start(new Intent(app, DraredexVoip.class));
	}

	/**
	 * Runs all main-looper work that is due now, without moving the clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// clearing the active network drops Robolectric's wifi entry, which a phone keeps (disconnected)
	static void network(boolean on) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(on ? net : null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	static void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		idle();
	}

	static List<Intent> sent(int action) {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (app.getString(action).equals(intent.getAction()))
				out.add(intent);
		return out;
	}

	static Intent last(int action) {
		List<Intent> all = sent(action);
		return all.get(all.size() - 1);
	}

	/**
	 * A broadcast without a "code" extra counts as 0.
	 */
	static List<Integer> codes() {
		List<Integer> out = new ArrayList<Integer>();
		for (Intent intent : sent(R.string.callbroadcast))
			out.add(intent.getIntExtra("code", 0));
		return out;
	}

	@Test
	public void startRegistersAndStopExtraStopsService() {
		start();
		assertTrue(StandInServer.registered.contains(ME));
		assertTrue(last(R.string.registrationaction).getBooleanExtra("status", false));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		assertEquals("Ready for call", shadowOf(notifications).getNotification("reg", 1).extras.getString("android.text"));
		start(new Intent(app, DraredexVoip.class).putExtra("stop", true));
		assertTrue(shadowOf(voip).isStoppedBySelf());
	}

	@Test
	public void unauthorizedRegistrationLogsOut() {
		// Only the server side changes, so the stored password no longer matches.
		me.password = "changed";
		start();
		assertFalse(last(R.string.registrationaction).getBooleanExtra("status", true));
		assertFalse(sent(R.string.ACTION_LOGOUT).isEmpty());
		assertFalse(prefs.contains("password") || prefs.contains("user_name"));
		assertTrue(shadowOf(voip).isStoppedBySelf());
	}

	@Test
	public void unknownBrandIsNotRegistered() {
		// The brand is unknown when the service registers; adding it later and sending
		// regbroadcast is still expected to leave nothing registered.
		prefs.edit().putString("brand_code", "9999").commit();
		start();
		assertEquals("Not registered", last(R.string.registrationaction).getStringExtra("msg"));
		StandInServer.addBrand("9999", "Late Brand");
		StandInServer.addAccount("9999", ME, "secret", "1.00", "Me");
		broadcast(app.getString(R.string.regbroadcast));
		assertTrue(StandInServer.registered.isEmpty());
	}

	@Test
	public void makeCallBroadcastsProgressAndPlacesPbxCalls() {
		pbx();
		start();
		voip.makeCall(BOB);
		idle();
		assertEquals(asList(100, 180, 200), codes());
		voip.makeCall("5559999");
		idle();
		// 5559999 has no account, so the second call adds 100 and then 400 instead of the three
		// codes of a connected call.
		assertEquals(asList(100, 180, 200, 100, 400), codes());
		voip.makeCall("20002");
		// With PBX active, the short number 20002 is expected to go out as 1001 followed by it,
		// while 100220002 goes out unchanged; both are flagged as PBX calls.
		assertEquals("100120002", StandInServer.lastCall().number);
		assertTrue(StandInServer.lastCall().pbx);
		voip.makeCall("100220002");
		assertEquals("100220002", StandInServer.lastCall().number);
		assertTrue(StandInServer.lastCall().pbx);
		assertEquals("20002", prefs.getString("lastDial", ""));
	}

	@Test
	public void makeCallNeedsNetworkAndRegistration() {
		start();
		// With no active network, the toast is the no-network text. With the network back but the
		// brands cleared, it is expected to say "Not registered". No call reaches the server
		// either time.
		network(false);
		voip.makeCall(BOB);
		assertEquals(app.getString(R.string.no_network_details), ShadowToast.getTextOfLatestToast());
		StandInServer.brands.clear();
		network(true);
		voip.makeCall(BOB);
		assertEquals("Not registered", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.calls.isEmpty());
	}

	@Test
	public void getCliPicksPbxCallerId() {
		pbx();
		start();
		// With 0 as the second argument no caller id is expected. With 1, 20002 and 100120002 both
		// give the short 20001, while 100220002 gives the full EXT. Once Verified_Num is set, it
		// is returned instead.
		assertEquals("", voip.getCli(0, 0, "20002"));
		assertEquals("20001", voip.getCli(0, 1, "20002"));
		assertEquals("20001", voip.getCli(0, 1, "100120002"));
		assertEquals(EXT, voip.getCli(0, 1, "100220002"));
		prefs.edit().putString("Verified_Num", ME).commit();
		assertEquals(ME, voip.getCli(0, 1, "20002"));
	}

	@Test
	public void trimCodeRemovesLeadingAndCallbackCodes() {
		// Expected results: with 400, the leading "404" goes; with 212, the matching "212" goes;
		// with 202, "BAL1202.00" comes back unchanged.
		assertEquals("Not Found", voip.trimCode(400, "404Not Found"));
		assertEquals("abc", voip.trimCode(212, "212abc"));
		assertEquals("BAL1202.00", voip.trimCode(202, "BAL1202.00"));
	}

	@Test
	public void incomingCallRingsOpensCallScreenAndIsAnswered() throws Exception {
		start();
		String id = StandInServer.callIn(BOB, "Bob", 1, false);
		idle();
		assertTrue(voip.ringer.isPlaying());
		assertEquals("ringing", StandInServer.calls.get(id).state);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonCallControl.class.getName(), screen.getComponent().getClassName());
		assertEquals(BOB, screen.getStringExtra("num"));
		assertEquals("Bob", screen.getStringExtra("name"));
		assertTrue(screen.getBooleanExtra("Incoming", false));
		voip.AnswerCall();
		assertEquals("answered", StandInServer.calls.get(id).state);
		assertFalse(voip.ringer.isPlaying());
		// After answering, the speakerphone turned on here must still be on once the ring time has
		// passed.
		voip.audioManager.setSpeakerphoneOn(true);
		Thread.sleep(1500); // past the ring time
		assertTrue(voip.audioManager.isSpeakerphoneOn());
		voip.hangUpcall();
		idle();
		// A second incoming call arrives through a start intent with the ExtraIncoming extra and
		// JSON data instead of from the server; its CLI becomes the call screen's number.
		start(new Intent(app, DraredexVoip.class).putExtra(app.getString(R.string.ExtraIncoming), "1")
				.putExtra("data", "{\"ID\":\"push-1\",\"CLI\":\"5550122\",\"SW_ID\":\"0\",\"RTT\":\"30\"}"));
		assertTrue(voip.ringer.isPlaying());
		assertEquals("5550122", shadowOf(app).getNextStartedActivity().getStringExtra("num"));
	}

	@Test
	public void ringerStopsOnlyWhenPhoneStaysFaceDown() {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		start();
		StandInServer.callIn(BOB, "Bob", 30, false);
		idle();
		// Each '+' sends a face-up reading (z 9.8) and each '-' a face-down one (z -9.8): one up,
		// four down, one up, ten down. The ringer must still play before every reading, even after
		// nine downs in a row, and stop only after the tenth.
		String tilts = "+----+----------";
		for (char z : tilts.toCharArray()) {
			assertTrue(voip.ringer.isPlaying());
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
					new float[] { 0, 0, z == '+' ? 9.8f : -9.8f }).build());
		}
		assertFalse(voip.ringer.isPlaying());
	}

	@Test
	public void pbxCallIsIgnoredWithoutValidPbx() {
		start();
		// pbx() is not called here, so the PBX call from 20002 is expected to stay "incoming",
		// with no call screen and no running call.
		String id = StandInServer.callIn("20002", "Ext 2", 30, true);
		idle();
		assertEquals("incoming", StandInServer.calls.get(id).state);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(voip.isCallRunning());
	}

	@Test
	public void hangUpSendsByeEndsCallAndGivesBackAudioFocus() throws Exception {
		start();
		voip.makeCall(BOB);
		idle();
		voip.hangUpcall();
		idle();
		assertEquals("ended", StandInServer.lastCall().state);
		assertEquals("Call Ended", last(R.string.callbroadcast).getStringExtra("msg"));
		assertEquals(asList(100, 180, 200, 900), codes());
		assertFalse(voip.isCallRunning());
		// Polls up to 100 times at 20 ms, about two seconds, for audio focus to be abandoned
		// before comparing the listener.
		for (int i = 0; i < 100 && shadowOf(voip.audioManager).getLastAbandonedAudioFocusListener() == null; i++)
			Thread.sleep(20);
		assertSame(voip.audioFocusListener, shadowOf(voip.audioManager).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void pbxCallIgnoresEndOfAnotherPbxCall() {
		pbx();
		start();
		voip.makeCall("20002");
		idle();
		// An end event with 1 as its last argument must leave the call running; the same event
		// with 0 ends it and adds 900 after the three connect codes.
		StandInServer.event(900, "Call Ended", "other", 1);
		idle();
		assertTrue(voip.isCallRunning());
		StandInServer.event(900, "Call Ended", "other", 0);
		idle();
		assertFalse(voip.isCallRunning());
		assertEquals(900, (int) codes().get(3));
	}

	@Test
	public void balanceIsBroadcastOnRegistrationAndRequest() {
		start();
		// The balance broadcast on registration carries the bare amount; the one answering
		// getBalance carries the "Balance : " prefix.
		assertEquals("25.00", last(R.string.balanceaction).getStringExtra("msg"));
		me.balance = "30.00";
		voip.getBalance();
		idle();
		assertEquals("Balance : 30.00", last(R.string.balanceaction).getStringExtra("msg"));
	}

	@Test
	public void callEndedRightAfterConnectIsBroadcastAfterDelay() throws Exception {
		start();
		voip.makeCall(BOB);
		idle();
		StandInServer.farEndHangUp(StandInServer.lastCall().id);
		idle();
		assertFalse(voip.isCallRunning());
		// The end after a far-end hang-up is not broadcast at once. The call stops running first,
		// and 900 appears only after callList empties, which is polled up to 100 times at 50 ms,
		// about five seconds.
		assertFalse(codes().contains(900));
		for (int i = 0; i < 100 && !voip.callList.isEmpty(); i++)
			Thread.sleep(50);
		idle();
		assertEquals(900, (int) codes().get(3));
	}

	@Test
	public void storedVolumesAppliedOnConnectAndMuteSent() {
		prefs.edit().putInt("storedspeaker", 7).putInt("storedmic", 3).commit();
		start();
		voip.makeCall(BOB);
		idle();
		// Stored levels 7 and 3 are expected on the server as 70 and 30, ten times the stored
		// value.
		assertEquals(70, StandInServer.spkVol);
		assertEquals(30, StandInServer.micVol);
		voip.setMute(true);
		assertEquals(1, StandInServer.micMute);
	}
}
