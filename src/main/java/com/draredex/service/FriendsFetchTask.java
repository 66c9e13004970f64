package com.draredex.service;

import java.util.HashMap;

import com.genusys.commonlib.StringRes;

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
		map.put(service.getString(StringRes.METHOD), service.getString(StringRes.MPAGE));
		map.put(service.getString(StringRes.MUSER), service.pbxUserName);
		map.put(service.getString(StringRes.EVENT), "ADD");
		map.put(service.getString(StringRes.fNick), name);
		map.put(service.getString(StringRes.fSilent), "1");
		map.put(service.getString(StringRes.rCell_number), number);
		map.put(service.getString(StringRes.rUserid), userId);
		int seq = service.sendDataToServer(map, 1);
		service.commonUtils.log("friend request " + seq + " for " + number
				+ (incoming ? " (incoming call)" : " (outgoing call)"), TAG);
	}
}
