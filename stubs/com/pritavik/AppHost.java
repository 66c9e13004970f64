// Stand-in for the Android host under Robolectric: signs the package, builds DraredexVoip, binds and starts it; its test is the start command.
package com.pritavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draredex.service.DraredexVoip;
import com.draredex.service.StandInServer;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	// self-signed test certificate (keytool, EC P-256, CN=Stand-in Test Signer), DER in Base64
	static final String CERTIFICATE = "MIIBVjCB/aADAgECAgg8cn7wn5gpujAKBggqhkjOPQQDAjAfMR0wGwYDVQQDExRT"
			+ "dGFuZC1pbiBUZXN0IFNpZ25lcjAgFw0yNjEyMTYyMTIwMTNaGA8yMTI2MTEyMjIx"
			+ "MjAxM1owHzEdMBsGA1UEAxMUU3RhbmQtaW4gVGVzdCBTaWduZXIwWTATBgcqhkjO"
			+ "PQIBBggqhkjOPQMBBwNCAAQ0gr8Mw6VgU1VwPYtC7wTzPo5QoP5fr17LgFdiTKBZ"
			+ "UdeS+RoKNy7QrxZFEWkqdD+WbfZn8SiB73EKX8kTP0XhoyEwHzAdBgNVHQ4EFgQU"
			+ "yeCJ+h30ANFE/HHukgIneUBzHsIwCgYIKoZIzj0EAwIDSAAwRQIgS2YFZXN9Vfbk"
			+ "wUQ2soEJMSgcF7mOo9sAW/MP4Ckv/+ICIQCDrxjjGijr3zrK9R+PXB1YH+GUCh88"
			+ "4MDs84Gz5XkB0A==";

	public static ServiceController<DraredexVoip> controller;
	static int startId;

	/** Signs the package, builds the service and lets bindService connect to it. */
	public static DraredexVoip install() {
		Application app = RuntimeEnvironment.getApplication();
		DraredexVoip.callState = 0; // a new process; Robolectric keeps statics from test to test
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(Base64.getDecoder().decode(CERTIFICATE)) };
		controller = Robolectric.buildService(DraredexVoip.class).create();
		startId = 0;
		Intent intent = new Intent(app, DraredexVoip.class);
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
				controller.get().onBind(intent));
		return controller.get();
	}

	/** Runs each startService intent for DraredexVoip on the service, idling the main looper after each, until none is left. */
	public static void runStartedServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		String name = DraredexVoip.class.getName();
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			if (component != null && component.getClassName().equals(name))
				controller.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the screen shows: each visible text of the activity, then of the dialog on top, if any. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- dialog --\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	static void texts(View view, StringBuilder out) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			if (shown.length() == 0 && view instanceof EditText && text.getHint() != null)
				shown = "(" + text.getHint() + ")";
			if (shown.length() > 0)
				out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				texts(group.getChildAt(i), out);
		}
	}

	/** The start command: mvn -q test -Dtest=AppHost */
	@Test
	public void start() {
		StandInServer.reset();
		StandInServer.addBrand("1001", "Stand-in Telecom");
		StandInServer.addAccount("1001", "5550100", "secret", "25.00", "Stand-in User");
		System.out.println("stand-in server: brand 1001, account 5550100 / secret");
		install();
		Activity activity = Robolectric.buildActivity(Registration.class).setup().get();
		runStartedServices();
		System.out.print(screen(activity));
	}
}
