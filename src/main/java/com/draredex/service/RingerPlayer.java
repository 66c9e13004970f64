package com.draredex.service;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

/** Plays the default ringtone in a loop for an incoming call. */
public class RingerPlayer {
	private final Context context;
	private Ringtone ringtone;
	private boolean playing = false;

	public RingerPlayer(Context context) {
		this.context = context;
	}

	public void play(String number) {
		Log.d("RINGER", "ringing for " + number);
		// null when no ringtone can be opened (none set, or no media under tests)
		ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		if (ringtone != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				ringtone.setLooping(true);
			ringtone.play();
		}
		playing = true;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void stop() {
		if (ringtone != null)
			ringtone.stop();
		playing = false;
	}
}
