package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;

import com.draredex.service.DraredexVoip;
import com.draredex.service.ServiceBinder;
import com.draredex.service.StandInServer;
import com.genusys.commonlib.AppPreferences;
import com.pritavik.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StubsScratchTest {
	Application app;

	@Before
	public void setUp() {
		StandInServer.reset();
		AppPreferences.preferences = null;
		AppPreferences.editor = null;
		app = RuntimeEnvironment.getApplication();
		StandInServer.addBrand("1001", "Stand-in Telecom");
		StandInServer.addAccount("1001", "5550100", "secret", "25.00", "Me");
		StandInServer.addAccount("1001", "5550101", "pw1", "1.00", "Alice Long Name");
		StandInServer.addAccount("1001", "5550102", "pw2", "1.00", "Bob Long Name");
		StandInServer.addAccount("1001", "5550103", "pw3", "1.00", "Carol Long Name");
	}

	void login(String user, String pass) {
		app.getSharedPreferences("pritavik", 0).edit().putString("brand_code", "1001").putString("user_name", user)
				.putString("auth_id", user).putString("password", pass).commit();
	}

	List<String> broadcasts(String action, String extra) {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				out.add(String.valueOf(i.getExtras() == null ? null : i.getExtras().get(extra)));
		return out;
	}

	DraredexVoip start() {
		DraredexVoip voip = AppHost.install();
		app.startService(new Intent(app, DraredexVoip.class));
		AppHost.runStartedServices();
		return voip;
	}

	static class Conn implements ServiceConnection {
		DraredexVoip got;
		public void onServiceConnected(ComponentName n, IBinder b) { got = ((ServiceBinder) b).getService(); }
		public void onServiceDisconnected(ComponentName n) {}
	}

	@Test
	public void registersAndCalls() {
		login("5550100", "secret");
		DraredexVoip voip = start();
		System.out.println("GUI " + StandInServer.guiMessages);
		assertTrue(voip.registered);
		assertEquals("Stand-in Telecom", AppPreferences.preferences.getString("BNAME", ""));
		assertEquals("25.00", voip.balance);
		assertTrue(StandInServer.registered.contains("5550100"));
		System.out.println("REG " + broadcasts("com.pritavik.registrationaction", "msg"));

		Conn conn = new Conn();
		app.bindService(new Intent(app, DraredexVoip.class), conn, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(voip, conn.got);

		voip.makeCall("5550101");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("CALL " + broadcasts("com.pritavik.callbroadcast", "code") + broadcasts("com.pritavik.callbroadcast", "msg"));
		assertEquals("[100, 180, 200]", broadcasts("com.pritavik.callbroadcast", "code").toString());
		voip.sendDTMFToServer(5, 0);
		voip.sendDTMFToServer(0, 0);
		assertEquals("50", StandInServer.lastCall().dtmf);
		voip.hangUpcall();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		System.out.println("CALL2 " + broadcasts("com.pritavik.callbroadcast", "code"));
		assertEquals("ended", StandInServer.lastCall().state);

		voip.makeCall("999");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("CALL3 " + broadcasts("com.pritavik.callbroadcast", "code") + broadcasts("com.pritavik.callbroadcast", "msg"));

		voip.getBalance();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("BAL " + broadcasts("com.pritavik.balanceaction", "msg"));

		String id = StandInServer.callIn("5550102", "Bob", 30, false);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("IN " + voip.incomingCallId + " " + id + " " + StandInServer.calls.get(id).state + " " + shadowOf(app).getNextStartedActivity());
		assertEquals(id, voip.incomingCallId);
		voip.AnswerCall();
		assertEquals("answered", StandInServer.calls.get(id).state);
		StandInServer.farEndHangUp(id);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		System.out.println("CALL4 " + broadcasts("com.pritavik.callbroadcast", "code"));

		// GUI: extension list, multi-part + paging (PBX user)
		AppPreferences.editor.putString("puser_name", "5550100").putBoolean("PBXACTIVATED", true).commit();
		voip.getSavedValue();
		voip.getExtensionList("");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("GSL " + broadcasts("com.pritavik.GSLMESSAGE", "gslmessage"));
		Cursor c = new com.genusys.commonlib.CommonUtils(app).openDatabase().rawQuery("select fid, name, approve from friends", null);
		List<String> f = new ArrayList<String>();
		while (c.moveToNext()) f.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2));
		c.close();
		System.out.println("FRIENDS " + f);
		assertEquals(3, f.size());

		voip.requestSettingData(0);
		shadowOf(Looper.getMainLooper()).idle();

		StandInServer.notify("LOGOUT", "");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("LOGOUT " + broadcasts("com.pritavik.LOGOUT", "x") + " user=" + AppPreferences.preferences.getString("user_name", "-"));
		System.out.println("ALLGUI " + StandInServer.guiMessages);
	}

	@Test
	public void wrongPassword() {
		login("5550100", "nope");
		DraredexVoip voip = start();
		assertFalse(voip.registered);
		System.out.println("REGBAD " + broadcasts("com.pritavik.registrationaction", "msg") + " " + broadcasts("com.pritavik.LOGOUT", "x"));
	}

	@Test
	public void unknownBrand() {
		app.getSharedPreferences("pritavik", 0).edit().putString("brand_code", "9999").putString("user_name", "5550100")
				.putString("auth_id", "5550100").putString("password", "secret").commit();
		DraredexVoip voip = start();
		assertFalse(voip.registered);
		System.out.println("BRANDBAD " + AppPreferences.preferences.getString("BNAME", "") + " " + broadcasts("com.pritavik.registrationaction", "msg"));
	}
}
