package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draredex.service.CommonCallControl;
import com.draredex.service.StandInServer;
import com.genusys.commonlib.AppPreferences;
import com.genusys.commonlib.CommonUtils;
import com.pritavik.AppDrawerFragment;
import com.pritavik.AppHost;
import com.pritavik.HomeActivity;
import com.pritavik.R;
import com.pritavik.Registration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensScratchTest {

	@org.junit.Before
	public void clearPrefs() {
		new CommonUtils(RuntimeEnvironment.getApplication());
		AppPreferences.editor.clear().commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void provision(boolean grant) {
		StandInServer.reset();
		StandInServer.addBrand("1001", "Stand-in Telecom");
		StandInServer.addAccount("1001", "5550100", "secret", "25.00", "Stand-in User");
		StandInServer.addReachable("5550199");
		Application app = RuntimeEnvironment.getApplication();
		new CommonUtils(app);
		AppPreferences.editor.putString("brand_code", "1001");
		AppPreferences.editor.putString("user_name", "5550100");
		AppPreferences.editor.putString("auth_id", "5550100");
		AppPreferences.editor.putString("password", "secret");
		AppPreferences.editor.commit();
		if (grant)
			shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
		AppHost.install();
	}

	@Test
	public void registrationSwap() throws Exception {
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		View brand = reg.findViewById(R.id.linBrandCode), setting = reg.findViewById(R.id.linSetting),
				init = reg.findViewById(R.id.linInitializing);
		assertEquals(View.VISIBLE, brand.getVisibility());
		assertEquals(View.GONE, setting.getVisibility());
		((EditText) reg.findViewById(R.id.etBrandCode)).setText("1001");
		reg.findViewById(R.id.btnBrandCode).performClick();
		assertEquals(View.VISIBLE, brand.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		System.out.println("mid: brand=" + brand.getVisibility() + " setting=" + setting.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, brand.getVisibility());
		assertEquals(View.VISIBLE, setting.getVisibility());
		((EditText) reg.findViewById(R.id.etAuthId)).setText("5550100");
		((EditText) reg.findViewById(R.id.etPass)).setText("secret");
		reg.findViewById(R.id.btnSubmit).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(View.VISIBLE, init.getVisibility());
		assertEquals(View.GONE, setting.getVisibility());
		assertEquals(View.GONE, brand.getVisibility());
		System.out.print(AppHost.screen(reg));
		Thread.sleep(1000);
		idle();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void homeCallAndLog() throws Exception {
		provision(true);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
		HomeActivity home = controller.get();
		AppHost.runStartedServices();
		controller.start().resume().visible();
		idle();
		assertNotNull(home.voip);
		System.out.print("HOME\n" + AppHost.screen(home));
		// dialpad
		home.findViewById(R.id.btnKeypad).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.keypadPanel).getVisibility());
		for (int id : new int[] { R.id.key5, R.id.key5, R.id.key5, R.id.key0, R.id.key1, R.id.key9, R.id.key9 })
			home.findViewById(id).performClick();
		EditText input = (EditText) home.findViewById(R.id.dialInput);
		assertEquals("5550199", input.getText().toString());
		input.setSelection(3);
		home.findViewById(R.id.keyStar).performClick();
		assertEquals("555*0199", input.getText().toString());
		home.findViewById(R.id.btnBackspace).performClick();
		assertEquals("5550199", input.getText().toString());
		home.findViewById(R.id.btnDial).performClick();
		Intent callIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(CommonCallControl.class.getName(), callIntent.getComponent().getClassName());
		ActivityController<CommonCallControl> cc = Robolectric.buildActivity(CommonCallControl.class, callIntent).setup();
		CommonCallControl call = cc.get();
		idle();
		System.out.print("CALL\n" + AppHost.screen(call));
		assertFalse(call.isFinishing());
		call.findViewById(R.id.dtmf7).performClick();
		call.findViewById(R.id.tglMute).performClick();
		assertEquals(1, StandInServer.micMute);
		call.findViewById(R.id.tglSpeaker).performClick();
		assertTrue(call.voip.speakerphoneOn);
		assertEquals("7", StandInServer.lastCall().dtmf);
		call.findViewById(R.id.btnHangUp).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(call.isFinishing());
		cc.pause().stop().destroy();
		idle();
		// incoming
		StandInServer.callIn("5550123", "Bob", 30, false);
		idle();
		Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (incoming != null && !CommonCallControl.class.getName().equals(incoming.getComponent() == null ? "" : incoming.getComponent().getClassName()))
			incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(incoming);
		ActivityController<CommonCallControl> ic = Robolectric.buildActivity(CommonCallControl.class, incoming).setup();
		idle();
		System.out.print("INCOMING\n" + AppHost.screen(ic.get()));
		ic.get().findViewById(R.id.btnAnswer).performClick();
		idle();
		System.out.print("ANSWERED\n" + AppHost.screen(ic.get()));
		StandInServer.farEndHangUp(StandInServer.lastCall().id);
		idle();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ic.get().isFinishing());
		ic.pause().stop().destroy();
		// missed incoming
		StandInServer.callIn("5550124", "", 30, false);
		idle();
		incoming = null;
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(CommonCallControl.class.getName()))
				incoming = i;
		ActivityController<CommonCallControl> mc = Robolectric.buildActivity(CommonCallControl.class, incoming).setup();
		idle();
		mc.get().findViewById(R.id.btnHangUp).performClick();
		idle();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(mc.get().isFinishing());
		mc.pause().stop().destroy();

		SQLiteDatabase db = new CommonUtils(home).openDatabase();
		Cursor c = db.rawQuery("SELECT number, name, calltype FROM calllog ORDER BY _id", null);
		StringBuilder log = new StringBuilder();
		while (c.moveToNext())
			log.append(c.getString(0)).append('/').append(c.getString(1)).append('/').append(c.getString(2)).append(';');
		c.close();
		db.close();
		assertEquals("5550199//0;5550123/Bob/1;5550124//2;", log.toString());
		// call log tab
		controller.pause().resume();
		idle();
		home.findViewById(R.id.tab1).performClick();
		idle();
		System.out.print("LOG TAB\n" + AppHost.screen(home));
		RecyclerView list = (RecyclerView) home.findViewById(R.id.callList);
		assertEquals(4, list.getAdapter().getItemCount());
		// long press deletes
		list.getChildAt(1).performLongClick();
		idle();
		assertEquals(3, list.getAdapter().getItemCount());
		list.getChildAt(1).performClick();
		Intent redial = shadowOf(home).getNextStartedActivity();
		assertEquals("5550123", redial.getStringExtra("num"));
		home.findViewById(R.id.tab2).performClick();
		idle();
		// drawer
		Fragment drawer = home.getSupportFragmentManager().findFragmentById(R.id.drawerContainer);
		assertTrue(drawer instanceof AppDrawerFragment);
		RecyclerView menu = (RecyclerView) home.findViewById(R.id.menuList);
		assertEquals(5, menu.getAdapter().getItemCount());
		StringBuilder names = new StringBuilder();
		for (int k = 0; k < menu.getChildCount(); k++)
			names.append(((TextView) menu.getChildAt(k).findViewById(R.id.txtMenuName)).getText()).append(',');
		System.out.println("MENU " + names);
		menu.getChildAt(3).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		System.out.println("ABOUT " + shadowOf(about).getTitle() + " / " + shadowOf(about).getMessage());
		about.dismiss();
		menu.getChildAt(2).findViewById(R.id.preference).performClick();
		idle();
		assertEquals("1", AppPreferences.preferences.getString("tunnel", ""));
		menu.getChildAt(1).performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertTrue(settings.hasExtra("setting"));
		menu.getChildAt(0).performClick();
		assertTrue(shadowOf(home).getNextStartedActivity().hasExtra("brandpin"));
		// balance broadcast, logout
		Intent bal = new Intent(home.getString(R.string.balanceaction));
		bal.putExtra("msg", "12.50");
		home.sendBroadcast(bal);
		idle();
		assertEquals("Balance: 12.50", ((TextView) home.findViewById(R.id.txtBalance)).getText().toString());
		menu.getChildAt(4).performClick();
		idle();
		assertTrue(home.isFinishing());
		controller.pause().stop().destroy();
		AppHost.runStartedServices();
	}

	@Test
	public void permissionDialog() {
		provision(false);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		System.out.print("PERM\n" + AppHost.screen(home));
		dialog.findViewById(R.id.permissionBody).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnPermissionAllow).performClick();
		assertFalse(dialog.isShowing());
		assertNotNull(shadowOf(home).getLastRequestedPermission());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
		home.onRequestPermissionsResult(101, new String[0], new int[0]);
		AppHost.runStartedServices();
		idle();
		assertNotNull(home.voip);
		System.out.print("AFTER GRANT\n" + AppHost.screen(home));
		controller.pause().stop().destroy();
	}

	@Test
	public void permissionCancel() {
		provision(false);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPermissionCancel).performClick();
		assertTrue(home.isFinishing());
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(stop.hasExtra("stop"));
		controller.pause().stop().destroy();
	}
}
