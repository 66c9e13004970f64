package com.draredex.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.genusys.commonlib.BaseActivity;
import com.genusys.commonlib.CommonUtils;

/**
 * The call screen, for an incoming call (started by the service) or an outgoing one (started by
 * CallHelper.makeCall, it places the call once the service is bound). It follows the service's
 * call broadcasts and records the call in the call log when it ends.
 */
public class CommonCallControl extends BaseActivity {
	private static final String TAG = "CALLSCREEN";
	private static final int[] DTMF_IDS = { R.id.dtmf0, R.id.dtmf1, R.id.dtmf2, R.id.dtmf3, R.id.dtmf4,
			R.id.dtmf5, R.id.dtmf6, R.id.dtmf7, R.id.dtmf8, R.id.dtmf9 };

	public DraredexVoip voip;
	String number, name;
	boolean incoming, answered = false;
	private TextView statusText;
	private CallServiceConnection connection = new CallServiceConnection(this);

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.callscreen);
		Intent intent = getIntent();
		number = intent.getStringExtra("num");
		name = intent.hasExtra("name") ? intent.getStringExtra("name") : "";
		incoming = intent.getBooleanExtra("Incoming", false);
		((TextView) findViewById(R.id.txtCallName)).setText(name.length() == 0 ? number : name);
		((TextView) findViewById(R.id.txtCallNumber)).setText(number);
		statusText = (TextView) findViewById(R.id.txtCallStatus);
		statusText.setText(getString(incoming ? R.string.incoming_call : R.string.calling));
		View answerButton = findViewById(R.id.btnAnswer);
		if (incoming) {
			answerButton.setVisibility(View.VISIBLE);
			answerButton.setOnClickListener(new AnswerListener(this));
		}
		findViewById(R.id.btnHangUp).setOnClickListener(new HangUpListener(this));
		((CompoundButton) findViewById(R.id.tglMute)).setOnCheckedChangeListener(new MuteListener(this));
		((CompoundButton) findViewById(R.id.tglSpeaker)).setOnCheckedChangeListener(new SpeakerListener(this));
		for (int digit = 0; digit < DTMF_IDS.length; digit++) {
			findViewById(DTMF_IDS[digit]).setOnClickListener(new DtmfListener(this, digit));
		}
		bindService(new Intent(this, DraredexVoip.class), connection, BIND_AUTO_CREATE);
		completeSetup();
	}

	// An outgoing call is placed here; the screen closes when the service could not place it.
	void onVoipConnected() {
		setVolumeControlStream(voip.getInCallStream());
		if (!incoming) {
			voip.makeCall(number);
			if (!voip.isCallRunning()) {
				finish();
			}
		}
	}

	@Override
	public void onIntentReceived(Intent intent) {
		if (!intent.getAction().equals(getString(R.string.callbroadcast))) {
			return;
		}
		statusText.setText(intent.getStringExtra("msg"));
		int code = intent.getIntExtra("code", 0);
		utils.log("call state " + code, TAG);
		if (code == 200) {
			answered = true;
		} else if (code == 900 || code == 901 || code == 400 || code == 500 || code == 600) {
			saveCall();
			finish();
		}
	}

	// Call types: "0" outgoing, "1" incoming answered, "2" incoming never answered.
	private void saveCall() {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("calltype", incoming ? (answered ? "1" : "2") : "0");
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = new CommonUtils(this).openDatabase();
		db.insert("calllog", null, values);
		db.close();
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen with the call still up ends the call.
		if (voip != null && voip.isCallRunning()) {
			voip.postScheduleByeCheck();
		}
		unbindService(connection);
		super.onDestroy();
	}
}
