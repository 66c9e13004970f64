/*
 * Opens HomeActivity under Robolectric against the provisioned DraredexVoip service and
 * StandInServer. It checks the tabs, status and balance, the permission dialog, the dial pad and
 * backspace, the call log and its adapter, and the drawer menu. setUp provisions the service,
 * makes 5550101 reachable for calls and grants the two runtime permissions. Most tests then open
 * the screen through home(). Started activities are read from the application shadow, either
 * directly or through started(), which takes them off in order.
 */
package com.pritavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.draredex.service.CommonCallControl;
import com.draredex.service.DraredexVoipTest;
import com.draredex.service.StandInServer;
import com.genusys.commonlib.CommonUtils;
import com.genusys.commonlib.ListItem;
import com.genusys.commonlib.PermissionConstants;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The two runtime permissions that setUp grants and one test denies to bring up the permission
	 * dialog.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE };
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tests read lastDial and tunnel from this preference file.
	 */
	SharedPreferences prefs = app.getSharedPreferences("pritavik", 0);

	@Before
	public void setUp() {
		DraredexVoipTest.provision();
		StandInServer.addReachable("5550101");
		shadowOf(app).grantPermissions(PERMISSIONS);
	}

	private HomeActivity home() {
		// AppHost.runStartedServices runs between create and start, so services started during
		// onCreate are already running when the activity starts and resumes.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
		AppHost.runStartedServices();
		return controller.start().resume().visible().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Takes the next started activity and returns its class name, a space and the given extra, for
	 * example "com.pritavik.Registration true"; it throws if nothing was started.
	 */
	private String started(String extra) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getComponent().getClassName() + " " + intent.getExtras().get(extra);
	}

	@Test
	public void homeShowsTabsStatusBalanceAndLogoutReturnsToRegistration() {
		HomeActivity a = home();
		// The pager has three pages, and tab2 selects index 2, the last one.
		assertEquals(3, a.pager.getAdapter().getCount());
		a.findViewById(R.id.tab2).performClick();
		assertEquals(2, a.pager.getCurrentItem());
		assertEquals("Registered", text(a.findViewById(R.id.txtStatus)));
		// The balance line is the balance_label string with 25.00 filled in.
		assertEquals(a.getString(R.string.balance_label, "25.00"), text(a.findViewById(R.id.txtBalance)));
		// A LOGOUT push must send the user back to Registration and finish the home screen.
		StandInServer.notify("LOGOUT", "");
		idle();
		assertEquals(Registration.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void permissionDialogAllowRequestsAndCancelExits() {
		// With both permissions denied, the activity shows its permission dialog during setup.
		shadowOf(app).denyPermissions(PERMISSIONS);
		HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Cancel sends a service start with stop set to true and finishes the activity.
		first.dialog.findViewById(R.id.btnPermissionCancel).performClick();
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("stop", false));
		assertTrue(first.isFinishing());
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(a.dialog.isShowing());
		// Allow closes the dialog and requests the whole PermissionConstants.permissions list.
		a.dialog.findViewById(R.id.btnPermissionAllow).performClick();
		assertFalse(a.dialog.isShowing());
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(PermissionConstants.permissions, request.requestedPermissions);
		shadowOf(app).grantPermissions(PERMISSIONS);
		// Both results are 0, PERMISSION_GRANTED; after this the started service must register
		// 5550100 and the status must read Registered.
		a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0, 0 });
		AppHost.runStartedServices();
		assertTrue(StandInServer.registered.contains("5550100"));
		assertEquals("Registered", text(a.findViewById(R.id.txtStatus)));
	}

	@Test
	public void dialpadDialSavesLastDialAndPlacesTheCall() {
		HomeActivity a = home();
		EditText field = (EditText) a.findViewById(R.id.dialInput);
		// A tap shows the cursor, and the keypad button makes the keypad panel visible.
		field.performClick();
		assertTrue(field.isCursorVisible());
		a.findViewById(R.id.btnKeypad).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.keypadPanel).getVisibility());
		// Seven key presses type 5550101, the number setUp made reachable.
		for (int key : new int[] { R.id.key5, R.id.key5, R.id.key5, R.id.key0, R.id.key1, R.id.key0, R.id.key1 })
			a.findViewById(key).performClick();
		assertEquals("5550101", field.getText().toString());
		// Dialing saves the number as lastDial and starts the call screen with it in the num
		// extra.
		a.findViewById(R.id.btnDial).performClick();
		assertEquals("5550101", prefs.getString("lastDial", ""));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals("5550101", call.getStringExtra("num"));
		// The call reaches StandInServer only once CommonCallControl is built from that intent and
		// the looper has run; the server then shows it connected.
		Robolectric.buildActivity(CommonCallControl.class, call).setup();
		idle();
		assertEquals("5550101", StandInServer.lastCall().number);
		assertEquals("connected", StandInServer.lastCall().state);
	}

	@Test
	public void callLogListsCallsUnderDateSectionsAndCallsBack() {
		// A single call with calltype 0, timed now, is written straight into the calllog table
		// before the screen opens.
		ContentValues values = new ContentValues();
		values.put("number", "5550101");
		values.put("name", "Bob");
		values.put("calltype", "0");
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = new CommonUtils(app).openDatabase();
		db.insert("calllog", null, values);
		db.close();
		HomeActivity a = home();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.callList);
		// Position 0 is the date section (type 1), so the call row is child 1.
		assertEquals(1, list.getAdapter().getItemViewType(0));
		View row = list.getChildAt(1);
		assertEquals("Bob", text(row.findViewById(R.id.txtName)));
		assertEquals("5550101", text(row.findViewById(R.id.txtNum)));
		// Calltype 0 shows the outgoing call icon.
		assertEquals(android.R.drawable.sym_call_outgoing,
				shadowOf(((ImageView) row.findViewById(R.id.imgCallType)).getDrawable()).getCreatedFromResId());
		row.performClick();
		assertEquals(CommonCallControl.class.getName() + " 5550101", started("num"));
		// A long press deletes the call; the count dropping to 0 shows that the now empty date
		// section goes too.
		row.performLongClick();
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void drawerTunnelSwitchStoresRelabelsAndRestartsEngine() {
		HomeActivity a = home();
		RecyclerView menu = (RecyclerView) a.findViewById(R.id.menuList);
		// The drawer rows in order; the tunnel row reads OFF before the switch is used.
		String[] names = { "Brand", "Settings", "Tunnel : OFF", "About", "Exit" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], text(menu.getChildAt(i).findViewById(R.id.txtMenuName)));
		((CompoundButton) menu.getChildAt(2).findViewById(R.id.preference)).performClick();
		idle();
		assertEquals("1", prefs.getString("tunnel", ""));
		assertEquals("Tunnel : ON ", text(menu.getChildAt(2).findViewById(R.id.txtMenuName)));
		assertEquals(1, StandInServer.tunnel);
		assertTrue(StandInServer.engineRunning);
		// Binding the row again must leave the stored value alone, so setting up the switch does
		// not count as a toggle.
		menu.getAdapter().bindViewHolder(menu.getChildViewHolder(menu.getChildAt(2)), 2);
		assertEquals("1", prefs.getString("tunnel", ""));
		// The first row opens Registration with brandpin set to true.
		menu.getChildAt(0).performClick();
		assertEquals(Registration.class.getName() + " true", started("brandpin"));
	}

	@Test
	public void backspaceDeletesBeforeTheCursorAndLongPressClears() {
		HomeActivity a = home();
		EditText field = (EditText) a.findViewById(R.id.dialInput);
		View backspace = a.findViewById(R.id.btnBackspace);
		field.setText("1234");
		field.setSelection(4);
		// Backspace deletes the character before the cursor: "1234" with the cursor at 4 becomes
		// "123" with the cursor at 3.
		backspace.performClick();
		assertEquals("123", field.getText().toString());
		assertEquals(3, field.getSelectionStart());
		// With the cursor after "1", that digit goes, leaving "23" with the cursor at 0, where a
		// further backspace deletes nothing.
		field.setSelection(1);
		backspace.performClick();
		assertEquals("23", field.getText().toString());
		backspace.performClick();
		assertEquals("23", field.getText().toString());
		field.setSelection(1);
		// Keys insert at the cursor, so 9 lands between 2 and 3.
		a.findViewById(R.id.key9).performClick();
		assertEquals("293", field.getText().toString());
		backspace.performLongClick();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void dialOnEmptyFieldRestoresLastDialWithoutCalling() {
		prefs.edit().putString("lastDial", "5550101").commit();
		HomeActivity a = home();
		EditText field = (EditText) a.findViewById(R.id.dialInput);
		// Blank input counts as empty: dialing fills in lastDial and starts no activity.
		field.setText("  ");
		a.findViewById(R.id.btnDial).performClick();
		assertEquals("5550101", field.getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callLogRowTypesAndNamelessCallShowsTheNumber() {
		// A row that is both section and footer reports type 1, so the section wins over the
		// footer (type 3); a plain call row is type 2.
		ListItem both = new ListItem();
		both.isSection = true;
		both.isFooter = true;
		ListItem footer = new ListItem();
		footer.isFooter = true;
		ListItem call = new ListItem();
		call.data.put("number", "5550101");
		// An empty name and calltype 2 make the row show the number as its name, hide the number
		// line and use the missed call icon.
		call.data.put("name", "");
		call.data.put("time", "10:00");
		call.data.put("date", "01 Jan 2026");
		call.data.put("calltype", "2");
		CallLogAdapter adapter = new CallLogAdapter(app, Arrays.asList(both, footer, call), null);
		assertEquals(1, adapter.getItemViewType(0));
		assertEquals(3, adapter.getItemViewType(1));
		assertEquals(2, adapter.getItemViewType(2));
		// Builds and binds the call row directly, with a FrameLayout as parent instead of a
		// RecyclerView.
		CallLogViewHolder holder = adapter.inflateViewHolder(new FrameLayout(app), 2);
		adapter.bindRow(holder, 2);
		assertEquals("5550101", holder.nameText.getText().toString());
		assertEquals(View.GONE, holder.numberText.getVisibility());
		assertEquals(android.R.drawable.sym_call_missed, shadowOf(holder.callTypeIcon.getDrawable()).getCreatedFromResId());
	}
}
