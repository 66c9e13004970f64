// Stand-in for the native SIP engine (libgsip) under Robolectric: DraredexVoip's native methods, answered through StandInServer.
package com.draredex.service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

// extends ShadowService: it becomes the service's shadow, and Service methods (stopSelf...) cast to that
@Implements(DraredexVoip.class)
public class ShadowDraredexVoip extends ShadowService {

	@Implementation
	protected static boolean InitCoreEngine(DraredexVoip gtlkvoipservice,
			String TRI1, String TRI2, String TI, String TP, String PTI,
			String PTP, String initPin, String busename, String burlname,
			String bivrname, int turboIp, String ts_ts, String schVer,
			int lastRegStat, final int masterip_index, String srcCertValue,
			int tunnel, String app_id, String manu, String vr, String sdk, String key) {
		return StandInServer.initEngine(gtlkvoipservice, initPin, tunnel);
	}

	@Implementation
	protected static void RefreshTurboInfo() {
		StandInServer.postBrandInfo();
	}

	@Implementation
	protected static void ReleaseCoreEngine() {
		StandInServer.engineRunning = false;
	}

	@Implementation
	protected static String sendRegister(String userName, String pin,
			String password, String local, String networkOperator,
			String countryCode, int isPBX) {
		StandInServer.register(userName, password, local, isPBX);
		return "";
	}

	@Implementation
	protected static String sendInvite(String called, String userName,
			String pin, String password, String permNumber,
			String internationalNumber, String localIP, String gslproxy,
			String countryCode, int isPBX) {
		return StandInServer.invite(called, userName, password, isPBX);
	}

	@Implementation
	protected static boolean sendAnswer(String userName, String Callid,
			String localIp, int isPBX) {
		StandInServer.setState(Callid, "answered");
		return true;
	}

	@Implementation
	protected static boolean sendRinging(String userName, String Callid,
			String localIp, String remoteLocalIp, int remoteLocalPort,
			int remoteLocalRtpPort, String en, String rtpIp, int rtpPort,
			int isPBX) {
		StandInServer.setState(Callid, "ringing");
		return true;
	}

	@Implementation
	protected static boolean sendBye(String userName, String Callid, int isPBX) {
		StandInServer.bye(Callid, isPBX);
		return true;
	}

	@Implementation
	protected static boolean sendDTMF(String userName, String id, int dtmfValue, int isPBX) {
		StandInServer.dtmf(id, dtmfValue);
		return true;
	}

	@Implementation
	protected static boolean getBalance(String pin, int isPBX) {
		StandInServer.balance(pin, isPBX);
		return true;
	}

	@Implementation
	protected static boolean sendGUIMessage(String userName, String message, int isPBX) {
		StandInServer.guiMessage(userName, message, isPBX);
		return true;
	}

	@Implementation
	protected static boolean setMicMute(int mute) {
		StandInServer.micMute = mute;
		return true;
	}

	@Implementation
	protected static void setMicVol(int lvl) {
		StandInServer.micVol = lvl;
	}

	@Implementation
	protected static void setSpkVol(int lvl) {
		StandInServer.spkVol = lvl;
	}

	@Implementation
	protected static int sendNatPing(int service) {
		return ++StandInServer.natPings;
	}
}
