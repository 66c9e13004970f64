package com.draredex.service;

/** The friend request of a call made by the PBX app itself. */
public class PbxFriendsFetchTask extends FriendsFetchTask {

	public PbxFriendsFetchTask(DraredexVoip service, String name, String number,
			String userId, boolean incoming) {
		super(service, name, number, userId, incoming);
	}
}
