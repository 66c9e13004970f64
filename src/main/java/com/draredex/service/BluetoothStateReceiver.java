/*
 * Turns Bluetooth device link events and SCO audio state changes into calls on the service. SCO
 * states also set the service's bluetoothScoOn flag before the matching broadcast is sent.
 */
package com.draredex.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/** Follows the Bluetooth SCO audio link and headset connections for the service. */
public class BluetoothStateReceiver extends BroadcastReceiver {
	private static final String TAG = "bluetooth";
	private final DraredexVoip service;

	public BluetoothStateReceiver(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		service.commonUtils.log("received " + action, TAG);
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			// A headset that connects while no call runs is left alone; the SCO link is only tried
			// during a call.
			if (service.isCallRunning())
				service.checkAndStartBluetooth();
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			service.setBluetoothOn(false);
		} else {
			// Every other action is read as an SCO audio state change. A missing extra becomes the
			// error state and matches neither branch, so it changes nothing, as do intermediate
			// states such as connecting.
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
					AudioManager.SCO_AUDIO_STATE_ERROR);
			if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
				service.bluetoothScoOn = true;
				service.sendBluetoothBroadCast(true, true);
			} else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
				service.bluetoothScoOn = false;
				service.sendBluetoothBroadCast(false, true);
			}
		}
	}
}
