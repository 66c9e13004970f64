// Stand-in for the operator's VoIP server behind the native SIP engine (tests only): provisioning, calls, GUI message answers.
package com.draredex.service;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {
	static final String HOST = "127.0.0.1";
	static final String SIP_PORT = "5060";
	static final String PBX_PORT = "5061";
	static final int PAGE_SIZE = 2; // GETNUMBER / GETEXTENSION entries per answer
	static final int PART_SIZE = 200; // longer answers go out as parts

	public static class Account {
		public String number, password, balance, name;
	}

	public static class Call {
		public String id, number, user, state, name;
		public String dtmf = "";
		public boolean incoming, pbx;
	}

	// provisioning
	public static Map<String, String> brands = new HashMap<String, String>();
	public static Map<String, Map<String, Account>> accounts = new HashMap<String, Map<String, Account>>();
	public static Set<String> reachable = new HashSet<String>();
	// what the engine and the server saw
	public static DraredexVoip service;
	public static String brandCode = "";
	public static boolean engineRunning;
	public static Set<String> registered = new HashSet<String>();
	public static Map<String, Call> calls = new LinkedHashMap<String, Call>();
	public static int callCount;
	public static int micMute, micVol, spkVol, natPings, tunnel;
	public static List<String> guiMessages = new ArrayList<String>();
	public static Map<String, List<String>> uploaded = new HashMap<String, List<String>>();

	public static synchronized void reset() {
		brands.clear();
		accounts.clear();
		reachable.clear();
		service = null;
		brandCode = "";
		engineRunning = false;
		registered.clear();
		calls.clear();
		callCount = 0;
		micMute = micVol = spkVol = natPings = tunnel = 0;
		guiMessages.clear();
		uploaded.clear();
	}

	public static synchronized void addBrand(String code, String name) {
		brands.put(code, name);
		accounts.put(code, new LinkedHashMap<String, Account>());
	}

	public static synchronized Account addAccount(String brand, String number, String password, String balance, String name) {
		Account account = new Account();
		account.number = number;
		account.password = password;
		account.balance = balance;
		account.name = name;
		accounts.get(brand).put(number, account);
		return account;
	}

	/** A number outside the brand's accounts that calls can reach. */
	public static synchronized void addReachable(String number) {
		reachable.add(number);
	}

	static synchronized Account account(String number) {
		Map<String, Account> brandAccounts = accounts.get(brandCode);
		return brandAccounts == null ? null : brandAccounts.get(number);
	}

	public static synchronized Call lastCall() {
		Call last = null;
		for (Call call : calls.values())
			last = call;
		return last;
	}

	// ---- the engine (called by ShadowDraredexVoip) ----

	static synchronized boolean initEngine(DraredexVoip voip, String code, int tunnelOn) {
		service = voip;
		tunnel = tunnelOn;
		brandCode = code;
		engineRunning = true;
		postBrandInfo();
		return true;
	}

	static synchronized void postBrandInfo() {
		String name = brands.get(brandCode);
		if (name == null)
			post(new BrandInfo("0", "0", "INVALID BRAND"));
		else
			post(new BrandInfo(HOST, SIP_PORT, name));
	}

	static synchronized void register(String user, String password, String local, int isPbx) {
		if (!brands.containsKey(brandCode))
			return; // no server to send it to
		if (local.equals("U")) {
			registered.remove(user);
			return;
		}
		Account account = account(user);
		if (account != null && account.password.equals(password)) {
			registered.add(user);
			// message|brand url|update url|balance|ttl|the address the server sees
			post(new Event("Registered|||" + account.balance + "|60|" + HOST, 201, "", isPbx));
		} else {
			registered.remove(user);
			post(new Event("Unauthorized||||60|" + HOST, 401, "", isPbx));
		}
	}

	static synchronized String invite(String called, String user, String password, int isPbx) {
		Call call = newCall(called, user, false, isPbx == 1);
		call.state = "trying";
		post(new Event("Trying", 100, call.id, isPbx));
		Account caller = account(user);
		if (caller == null || !caller.password.equals(password)) {
			call.state = "ended";
			post(new Event("Forbidden", 400, call.id, isPbx));
		} else if (account(called) == null && !reachable.contains(called)) {
			call.state = "ended";
			post(new Event("Not Found", 400, call.id, isPbx));
		} else {
			post(new Event("Ringing", 180, call.id, isPbx));
			post(new Event("Connected", 200, call.id, isPbx));
			call.state = "connected";
		}
		return call.id;
	}

	static Call newCall(String number, String user, boolean incoming, boolean pbx) {
		Call call = new Call();
		call.id = "standin-" + (++callCount);
		call.number = number;
		call.user = user;
		call.incoming = incoming;
		call.pbx = pbx;
		calls.put(call.id, call);
		return call;
	}

	static synchronized void setState(String callId, String state) {
		Call call = calls.get(callId);
		if (call != null)
			call.state = state;
	}

	static synchronized void bye(String callId, int isPbx) {
		Call call = calls.get(callId);
		if (call != null && !call.state.equals("ended")) {
			call.state = "ended";
			post(new Event("Call Ended", 900, callId, isPbx));
		}
	}

	static synchronized void dtmf(String callId, int value) {
		Call call = calls.get(callId);
		if (call != null)
			call.dtmf += value;
	}

	static synchronized void balance(String pin, int isPbx) {
		Account account = account(pin);
		if (account != null)
			post(new Event("BAL" + account.balance, 202, "", isPbx));
	}

	// ---- driver ----

	/** An incoming call from another party: the engine's 211. Returns the call id. */
	public static synchronized String callIn(String from, String name, int rttSeconds, boolean pbx) {
		Call call = newCall(from, from, true, pbx);
		call.name = name;
		call.state = "incoming";
		JSONObject msg = new JSONObject();
		try {
			msg.put("ID", call.id);
			msg.put("CLI", from);
			msg.put("CNAME", name);
			msg.put("User", from);
			msg.put("SW_ID", pbx ? "1" : "0");
			msg.put("RTT", String.valueOf(rttSeconds));
			msg.put("RTP_IP", HOST);
			msg.put("RTP_Port", String.valueOf(10000 + 2 * callCount));
			msg.put("Local_IP", HOST);
			msg.put("Local_SIG_Port", SIP_PORT);
			msg.put("Local_RTP_Port", String.valueOf(20000 + 2 * callCount));
			msg.put("EN", "0");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		postMessage(211, msg.toString(), null, pbx ? 1 : 0);
		return call.id;
	}

	/** The other party hangs up: the engine's 900. */
	public static synchronized void farEndHangUp(String callId) {
		Call call = calls.get(callId);
		call.state = "ended";
		post(new Event("Call Ended", 900, callId, call.pbx ? 1 : 0));
	}

	/** A server notification: {"Method":"NOTIFY","Data":"EVENT:<event>[,<extra>]"}; extra is key:value pairs joined by commas. */
	public static synchronized void notify(String event, String extra) {
		JSONObject msg = new JSONObject();
		try {
			msg.put("Method", "NOTIFY");
			msg.put("Data", "EVENT:" + event + (extra.length() > 0 ? "," + extra : ""));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		postMessage(212, msg.toString(), null, 0);
	}

	/** Any other engine callback as it is, e.g. 213 call quality, 700 update url, 902/903 registration lost. */
	public static void event(int code, String text, String callId, int isPbx) {
		post(new Event(text, code, callId, isPbx));
	}

	// ---- GUI messages ----

	static synchronized void guiMessage(String user, String encoded, int isPbx) {
		String text = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
		guiMessages.add(text);
		try {
			JSONObject request = new JSONObject(text);
			String seq = request.optString("SCeq");
			String method = request.optString("Method");
			JSONObject answer = new JSONObject();
			answer.put("ResCode", "200");
			if (method.equals("SETTING")) {
				Account account = account(request.optString("User"));
				if (account != null && account.password.equals(request.optString("Token"))) {
					answer.put("User", account.number);
					answer.put("PIN", account.number);
					answer.put("Token", account.password);
				} else {
					answer.put("ResCode", "404");
				}
			} else if (method.equals("PING") || method.equals("UPDATE")) {
				// nothing more
			} else if (method.equals("PAGE")) {
				Account party = account(party(request));
				if (party != null) {
					answer.put("Cell", party.number);
					answer.put("UserId", party.number);
					answer.put("Presence", registered.contains(party.number) ? "1" : "0");
					answer.put("CName", party.name);
				} else {
					answer.put("ResCode", "404");
				}
			} else if (method.equals("GETNUMBER")) {
				List<String> numbers = uploadedBy(user);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (String number : numbers)
					rows.add(new JSONObject().put("Number", number));
				page(answer, rows, request.optString("Start"));
			} else if (method.equals("CONTACTSYNC")) {
				List<String> numbers = uploadedBy(user);
				int newFriends = 0;
				for (String entry : request.optString("Data").split("\\|")) {
					String number = entry.substring(entry.lastIndexOf(':') + 1);
					if (number.length() > 0 && !numbers.contains(number)) {
						numbers.add(number);
						if (account(number) != null && !number.equals(user))
							newFriends++;
					}
				}
				answer.put("NewFriends", String.valueOf(newFriends));
			} else if (method.equals("GETEXTENSION")) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Account other : accounts.get(brandCode).values()) {
					if (!other.number.equals(user))
						rows.add(new JSONObject().put("CName", other.name).put("Cell", other.number)
								.put("UserId", other.number).put("Nick", other.name).put("Approved", "Y")
								.put("Presence", registered.contains(other.number) ? "1" : "0"));
				}
				page(answer, rows, request.optString("Start"));
			} else {
				answer.put("ResCode", "404");
			}
			answer.put("SCeq", seq);
			postMessage(212, answer.toString(), seq, isPbx);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// the party a PAGE asks about: its UserId, Cell or Number, whichever the request carries
	static String party(JSONObject request) {
		String[] keys = { "UserId", "Cell", "Number" };
		for (String key : keys) {
			if (request.optString(key).length() > 0)
				return request.optString(key);
		}
		return "";
	}

	static List<String> uploadedBy(String user) {
		List<String> numbers = uploaded.get(user);
		if (numbers == null) {
			numbers = new ArrayList<String>();
			uploaded.put(user, numbers);
		}
		return numbers;
	}

	static void page(JSONObject answer, List<JSONObject> rows, String start) throws JSONException {
		int from = start.length() > 0 ? Integer.parseInt(start) : 0;
		int to = Math.min(rows.size(), from + PAGE_SIZE);
		JSONArray data = new JSONArray();
		for (int i = from; i < to; i++)
			data.put(rows.get(i));
		answer.put("data", data);
		if (to < rows.size())
			answer.put("NextIndex", String.valueOf(to));
	}

	// ---- to the service, always later on the main looper, as the engine's own thread would ----

	static void postMessage(int code, String json, String seq, int isPbx) {
		for (String text : encode(json, seq))
			post(new Event(text, code, "", isPbx));
	}

	// Base64 of the JSON, in parts <chunk><total><index><seq>~ when long (see DraredexVoip.checkResponseData)
	static List<String> encode(String json, String seq) {
		List<String> parts = new ArrayList<String>();
		if (seq == null || json.length() <= PART_SIZE) {
			parts.add(base64(json));
		} else {
			int size = Math.max(PART_SIZE, (json.length() + 8) / 9);
			int total = (json.length() + size - 1) / size;
			for (int i = 0; i < total; i++)
				parts.add(base64(json.substring(i * size, Math.min(json.length(), (i + 1) * size)))
						+ total + (i + 1) + seq + "~");
		}
		return parts;
	}

	static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static class Event implements Runnable {
		String text, callId;
		int code, isPbx;

		Event(String text, int code, String callId, int isPbx) {
			this.text = text;
			this.code = code;
			this.callId = callId;
			this.isPbx = isPbx;
		}

		public void run() {
			if (engineRunning)
				service.callBack(bytes(text), code, 0, bytes(callId), isPbx);
		}
	}

	static class BrandInfo implements Runnable {
		String host, port, name;

		BrandInfo(String host, String port, String name) {
			this.host = host;
			this.port = port;
			this.name = name;
		}

		public void run() {
			if (engineRunning)
				service.BrandInfoCb(bytes(host), bytes(host), bytes(host), bytes(port), bytes(host),
						bytes(host.equals("0") ? "0" : PBX_PORT), bytes(name), bytes(""), bytes(""), bytes("Y"), 0, 0);
		}
	}
}
