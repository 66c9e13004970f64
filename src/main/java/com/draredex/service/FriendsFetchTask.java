/*
 * Builds a PBX add-friend request from one call's name, number and user id, sends it through the
 * service, and logs the sequence number it gets back.
 */
package com.draredex.service;

import java.util.HashMap;

/** Asks the PBX server to add the other party of a call as a friend. */
public class FriendsFetchTask {
	private static final String TAG = "friends";
	private final DraredexVoip service;
	private final String name;
	private final String number;
	private final String userId;
	private final boolean incoming;

	public FriendsFetchTask(DraredexVoip service, String name, String number,
			String userId, boolean incoming) {
		this.service = service;
		this.name = name;
		this.number = number;
		this.userId = userId;
		this.incoming = incoming;
	}

	public void execute() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(service.getString(R.string.METHOD), service.getString(R.string.MPAGE));
		// The request goes out as the service's PBX user, not the standard account.
		map.put(service.getString(R.string.MUSER), service.pbxUserName);
		map.put(service.getString(R.string.EVENT), "ADD");
		map.put(service.getString(R.string.fNick), name);
		// Marked silent with the same "1" flag that CommonUtils.createRequest adds for silent
		// requests.
		map.put(service.getString(R.string.fSilent), "1");
		map.put(service.getString(R.string.rCell_number), number);
		map.put(service.getString(R.string.rUserid), userId);
		// The returned sequence number is only logged, and incoming only changes the log text, not
		// the request.
		int seq = service.sendDataToServer(map, 1);
		service.commonUtils.log("friend request " + seq + " for " + number
				+ (incoming ? " (incoming call)" : " (outgoing call)"), TAG);
	}
}
