package com.draredex.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.genusys.commonlib.BackgroundTask;
import com.genusys.commonlib.CommonUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DraredexVoip extends Service implements SensorEventListener {
	static boolean sdkInitialized = false;
	static boolean running = false;

	public static int callState = 0;
	static int callCounter = 0;
	public boolean networkConnected;
	CommonUtils commonUtils;
	String localIp;

	private String deviceId;
	RingerPlayer ringer;

	private BluetoothAdapter bluetoothAdapter;
	private TimerTask registerTask;
	private TimerTask callTimeoutTask;
	private Timer registerTimer;
	public SQLiteDatabase database;

	private Timer callTimer;
	private Timer serviceStopTimer;
	private Timer extensionRefreshTimer;
	private Timer contactUploadTimer;
	private TimerTask serviceStopTask;
	private TimerTask extensionRefreshTask;
	private TimerTask contactUploadTask;
	private TimerTask byeTask;
	private Timer byeTimer;
	private Timer ringerStopTimer;
	private TimerTask ringerStopTask;
	private ContactChangeObserver contactObserver;
	public AudioManager audioManager;

	boolean brandInfoReceived = true;
	int retryCount = 0;
	int maxRetries = 3;
	boolean callProgress = true;
	int syncIndex = 0;
	int errorCount = 0;
	boolean notifyEnabled = true;
	int statusCounter = 0;
	int idleCounter = 0;
	boolean needsReregister = true;
	int keepAliveCount = 0;
	int retryLimit = 3;
	public String callId = "";
	public int speakerVolume = 5;
	public int micVolume = 5;
	public int registrationTimeoutMs = 360000; // 6 minutes, after which the core engine is refreshed
	boolean engineReady = false;
	private boolean receiversRegistered = false;

	boolean balancePending = false;

	public String registrationMessage = "";
	public boolean registered = false;
	public String pendingRegistrationMessage = "";
	public boolean pbxRegistered = false;

	public String userName = "";
	public String authId = "";
	public String password = "";

	public String pbxUserName = "";
	public String pbxAuthId = "";
	public String pbxPassword = "";

	public String brandCode = "";
	public String resolverTimestamp = "";
	public int lastRegStatus = 0;
	public int turboIpIndex = 0;
	public int masterIpIndex = 0;

	public String tri1 = "";
	public String tri2 = "";

	public String ti = "";
	public String sti = "";
	public String stp = "";
	public String tp = "";
	public String pti = "";
	public String ptp = "";

	public String brandName = "";
	public String brandUrl = "";
	public String brandIvr = "";
	public String simCountry = "";

	public String balance = "";

	public boolean speakerphoneOn = false;
	public boolean ringerEnabled = true;
	public boolean brandChangePending = false;
	public boolean bluetoothScoOn = false;

	private int defaultRingDuration = 50;
	private int registerTimeoutSec = 60;
	private int notifyTimeoutSec = 40;
	int reRegisterDelaySec = 20;
	boolean registerScheduled = false;
	boolean natPingScheduled = false;
	private boolean ringing = false;
	boolean pbxNatPingScheduled = false;
	public int requestSeq = 1000;

	public String incomingCallId = "0";
	public String callerNumber = "";
	public boolean callConnected = false;
	public long lastTtlTime = 0;
	public long lastEventTime = 0;
	public long lastSyncTime = 0;
	public int natPingCount = 0;
	public int ringCount = 0;
	boolean hangupPending = false;

	public boolean pbxInitDone = false;

	public boolean pbxCall = false;
	public boolean pbxActivated = false;

	public ArrayList<CallItem> callList = new ArrayList<CallItem>();
	public HashMap<String, HashMap<String, String>> requestMap = new LinkedHashMap<String, HashMap<String, String>>();
	public boolean stopSelfRequested = false;
	private float lastFlipValue = 0;
	private int flipCount = 0;

	public boolean bootMode = false;

	public SQLiteDatabase openDatabase() {
		dbOpenCount++;
		if (database == null || !database.isOpen()) {
			database = openOrCreateDatabase("gtalkpbx", MODE_PRIVATE, null);
		}
		return database;
	}

	IBinder binder;

	public DraredexVoip() {
		super();
		binder = new ServiceBinder(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public void closeDatabase() {
		dbOpenCount--;
		if (dbOpenCount < 0)
			dbOpenCount = 0;
		if (database != null && database.isOpen())
			database.close();
	}

	public void closeForcelyDatabase() {
		dbOpenCount = 0;
		if (database != null && database.isOpen())
			database.close();
	}

	boolean extensionSyncPending = false;
	public long lastAlarmTime = 0;
	public boolean contactObserverAdded = false;
	public boolean killOnDestroy = false;
	public boolean localContactsReady = false;
	public boolean pendingAction = false;
	public boolean bootFlag = false;
	int dbOpenCount = 0;
	public boolean nativeLoaded = false;
	public int currentPage = 0;
	public String lastPingStatus = "";

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (commonUtils == null)
			commonUtils = new CommonUtils(getApplicationContext());

		if (!nativeLoaded) {
			File nativeFile = new File(getFilesDir() + "/" + getString(R.string.app_name) + "/" + "libgsip.so");
			if (nativeFile.exists() && !checkForUpdateRquires(false)) {
				System.load(getFilesDir() + "/" + getString(R.string.app_name)
						+ "/libgsip.so");
				nativeLoaded = true;
			} else {
				System.loadLibrary("gsip");
				nativeLoaded = true;
			}
		}
		commonUtils.log("service started", "SERVICE");
		getSavedValue();
		if (pti.equalsIgnoreCase("") || pti.equalsIgnoreCase("0") || ptp.equalsIgnoreCase("") || ptp.equalsIgnoreCase("0"))
		{
			
		}
		else
		{
			pbxInitDone = true;	
		}

		try {
			boolean bootmode = intent.hasExtra("isBoot");
			if (bootmode) {

				bootFlag = true;
				bootMode = true;
			}
		} catch (Exception e) {
		}
		commonUtils.log("on start", "SERVICE");
		updateConnectionState(false);
		try {
			if (intent.hasExtra("stop")) {
				commonUtils.log("stop command found", "SERVICE");
				stopSelf();
			}

		} catch (Exception e) {
			if (commonUtils != null) {
				commonUtils.log(String.valueOf(e.getMessage()), "SERVICE");
			}
		}

		registerReceiver();
		setStopSelf(false);

		try {
			if (intent.hasExtra(getString(R.string.ExtraIncoming))
					&& DraredexVoip.callState == 0) {

				String msgData = null;
				if (engineReady) {
					if (intent.hasExtra("data"))
						msgData = intent.getExtras().get("data").toString();
				}
				commonUtils.log("from voip "+msgData, "GCM");
				receivedIncomingCallBack(msgData);
			}
		} catch (Exception e) {
		}
		try {
			if (intent.hasExtra(getString(R.string.ExtraFriends))) {
				doProcessFriendsData(intent.getExtras().get("data").toString());
			}
		} catch (Exception e) {

		}

		try {
			if (intent.hasExtra(getString(R.string.ExtraFriendsSYNC))) {
				doProcessSyncData(intent.getExtras().get("data").toString());

			}
		} catch (Exception e) {

		}
		try {

			if (intent.hasExtra("GCMPING")) {
				commonUtils.log("got gcm alarm", "GCM");
			}

		} catch (Exception e) {

		}

		if (isGCMEnabled()) {
			isRunning(getApplicationContext());
		}

		if (bootMode == false) {
			commonUtils.setAlarm(40000);
		}
		if (!pbxUserName.equalsIgnoreCase("")) {
			startContactSyncService();
		}

		if (!isIncomingCallEnabled() && userName.equalsIgnoreCase("") == true) {
			stopServiceIfInBAckground(60000);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void doProcessFriendsData(String response) {
		String Num = commonUtils.getValue(response, getString(R.string.rCell_number));

		String fid = commonUtils.getValue(response, getString(R.string.rUserid));
		String status = commonUtils.getValue(response,

		getString(R.string.rPresence));
		String approve = commonUtils.getValue(response, getString(R.string.rApproved));
		String nick = commonUtils.getValue(response, getString(R.string.rNick));
		String name = commonUtils.getValue(response, getString(R.string.CName));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", commonUtils.getUserNumber());
		map.put("fid", fid);
		map.put("name", name);
		map.put("cell", Num);
		map.put("nick", nick);
		map.put("approve", approve);

		map.put("fav", "");
		map.put("config", "");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(map);

		if (!status.equalsIgnoreCase("0"))
			status = "1";
		CommonUtils.editor.putString(fid, status);
		CommonUtils.editor.commit();

		commonUtils.log("EXTENSION DATA SAVING " + fid + " : " + status,
				"EXTSTATUS");

		commonUtils.log("friends adding " + map.toString(), "friends");
		commonUtils.insertFriends(list);
		sendBroadcast(new Intent(getString(R.string.updatepbxlist)));
		commonUtils.showNotification("New friend added", nick
				+ " has just  joined " + getString(R.string.pbx_name) + ".", nick
				+ " has just  joined " + getString(R.string.pbx_name) + ".",
				commonUtils.getLaunchIntent(), false, CommonUtils.notificationId++, "");

	}

	public void doProcessSyncData(String response) {
		extensionSyncPending = true;
		if (networkConnected == true) {
			getExtensionList("");
		}
	}

	public void startContactSyncService() {
		commonUtils.log("Contact SYNC SERVICE START REQUEST", "CONTACTS");

		if (contactObserverAdded == false) {
			contactObserver = new ContactChangeObserver(this);
			commonUtils.log("Contact CHANGED RECEIVER ADDED", "CONTACTS");
			getContentResolver().registerContentObserver(
					ContactsContract.Contacts.CONTENT_VCARD_URI, false,
					contactObserver);
			contactObserverAdded = true;
		}

	}

	private void receivedIncomingCallBack(String msg) {
		commonUtils.log("GOT incoming message " + msg, "INCOMING");
		pbxCall = commonUtils.getValue(msg, "SW_ID").equalsIgnoreCase("1");
		if ((pbxCall && isValidPBX()) || pbxCall == false) {
			incomingCallId = commonUtils.getValue(msg, "ID");
			callId = incomingCallId;

			commonUtils.log("function incoming  = " + msg, "INCOMING");
			callState = 1;
			speakerphoneOn = false;
			startNatPing(pbxCall == false ? 0 : 1);
			startIncomingRinger(msg);
			sendIncomingBroadcast(msg, incomingCallId, pbxCall);
		}
	}

	public boolean isGCMEnabled() {
		return getString(R.string.GCMENABLED).equalsIgnoreCase("1");

	}

	public void postScheduledResponseCheck(int sqNum, int sec, String method) {

		if (engineReady == true) {
			Timer postTime = new Timer();
			postTime.schedule(new ResponseCheckTask(this, sqNum, method),
					sec * 1000);
		}
	}

	public void initiateEngine() {

		updateIpAndImsi();

		commonUtils.log("Migrate start " + brandCode + " : " + deviceId + " : localip "
				+ localIp + " : user " + userName + " :pin length " + authId.length()
				+ " pass length :" + password.length(), "ENGINE");

		getSavedValue();
		boolean returnvalue;
		String tunnel = CommonUtils.preferences.getString("tunnel", "0");
		String key=commonUtils.getDeviceKey();
		String manu = CommonUtils.getManufacturer();
		String versionRelease = Build.VERSION.RELEASE;
		String versionSdkInt = String.valueOf(Build.VERSION.SDK_INT);
		if (!checkForUpdateRquires(true)) {
			commonUtils.log("TRI " + tri1, "ENGINE");
			commonUtils.log("tri2 " + tri2, "ENGINE");
			commonUtils.log("ti " + ti, "ENGINE");
			commonUtils.log("tp " + tp, "ENGINE");
			commonUtils.log("pti " + pti, "ENGINE");

			String tempti = ti;
			String temptp = tp;
			if (getResources().getInteger(R.integer.AppIdentity) == 2) {
				if (sti.length() > 6) {
					tempti = sti;
					temptp = stp;
				}
			}
			commonUtils.log("fti " + tempti, "ENGINE");
			commonUtils.log("ftp " + temptp, "ENGINE");
			commonUtils.log("app version " + getString(R.string.app_version), "ENGINE");
			returnvalue = InitCoreEngine(this, tri1, tri2, tempti, temptp, pti,
					ptp, brandCode, brandName, brandUrl, brandIvr, turboIpIndex,
					resolverTimestamp, getString(R.string.app_version),
					lastRegStatus, masterIpIndex, getCertValue(),
					commonUtils.toInt(tunnel),"GENUSYS_PRITAVIK",manu,versionRelease,versionSdkInt,key);
			commonUtils.log("engine tarted" + ti, "ENGINE");
			commonUtils.log("core engine return " + returnvalue, "ENGINE");
		} else {
			commonUtils.log("New App Installed...", "Migrate");
			CommonUtils.editor.putString("PTI", "0");
			CommonUtils.editor.putString("PTP", "0");
			CommonUtils.editor.commit();

			returnvalue = InitCoreEngine(this, "0", "0", "0", "0", "0", "0", brandCode,
					brandName, brandUrl, brandIvr, turboIpIndex,
					resolverTimestamp, getString(R.string.app_version),
					lastRegStatus, masterIpIndex, getCertValue(),
					commonUtils.toInt(tunnel),"GENUSYS_PRITAVIK",manu,versionRelease,versionSdkInt,key);
			commonUtils.log("new engine tarted" + ti, "ENGINE");
			commonUtils.log("new core engine return " + returnvalue, "ENGINE");
			if (pbxActivated == true) {
				if (getGCMId().equalsIgnoreCase("") == false) {
					commonUtils.log("Sending GCM Data to server "
							+ returnvalue
							+ " : ispbxactivated " + pbxActivated, "GCM");
					sendGCMData();
				}
			}
		}
		engineReady = true;

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		ringer = new RingerPlayer(this);
		pbxRegistered = true;

		if (returnvalue == true
				&& (!brandCode.equalsIgnoreCase("") || !userName
						.equalsIgnoreCase("") || !authId.equalsIgnoreCase("") || !password
						.equalsIgnoreCase(""))) {

			if (getResources().getInteger(R.integer.AppIdentity) != 2) {

				sendRegistrationRequest();

			}

		}

		commonUtils.log("checking do sedn gcm ping " + true, "BOOT");
		if (bootFlag) {
			commonUtils.log("Requesting gcm ping after initiate engine", "BOOT");
			sendGCMPING(true, getString(R.string.PRESENSEON));
			sendGCMPING(false, getString(R.string.PRESENSEON));

			commonUtils.log("alarm SET TO TRUE", "BOOT");
			commonUtils.setAlarm(40000);
			bootMode = true;

			bootFlag = false;
		}

	}

	public boolean checkForUpdateRquires(boolean updateValue) {
		boolean update = true;
		PackageManager packageManager;
		packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {

			packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo.lastUpdateTime > CommonUtils.preferences.getLong(
					"appupdatetime", 0)) {

				if (updateValue) {
					CommonUtils.editor
							.putLong("appupdatetime", System.currentTimeMillis());
					CommonUtils.editor.commit();
				}

			} else {
				commonUtils.log("No Update Requires.", "ENGINE");
				update = false;

			}

		} catch (PackageManager.NameNotFoundException e) {
			update = false;
			e.printStackTrace();
		}

		return update;
	}

	public void updateIpAndImsi() {
		localIp = getLocalIpAddress();
		deviceId = findDeviceID();
		commonUtils.debug("local ip " + localIp);
		ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			deviceId = "wifi";
		}
	}

	private void registerReceiver() {
		if (receiversRegistered == false) {
			registerReceiver(netReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			registerReceiver(netReceiver, new IntentFilter(getString(R.string.settingChanged)));
			registerReceiver(netReceiver, new IntentFilter(getString(R.string.updatedownloaded)));
			registerReceiver(netReceiver, new IntentFilter(getString(R.string.regbroadcast)));
			registerReceiver(netReceiver, new IntentFilter(getString(R.string.natbroadcast)));
			registerReceiver(netReceiver, new IntentFilter(getString(R.string.contactbroadcast)));
			registerReceiver(netReceiver, new IntentFilter("tmptest"));
			registerReceiver(btReceiver, new IntentFilter(
					AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
				registerReceiver(btReceiver, new IntentFilter(
						AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));

			registerReceiver(btReceiver, new IntentFilter(
					BluetoothDevice.ACTION_ACL_CONNECTED));
			registerReceiver(btReceiver, new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED));
			receiversRegistered = true;
		}

	}

	private BroadcastReceiver btReceiver = new BluetoothStateReceiver(this);
	private BroadcastReceiver netReceiver = new NetworkChangeReceiver(this);
	public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusHandler(this);

	public boolean isPrivatePBXValid() {
		userName = CommonUtils.preferences.getString(getString(R.string.user_name), "");
		if (userName.equalsIgnoreCase("") == false
				&& getResources().getInteger(R.integer.AppIdentity) == 2) {
			return true;
		} else {
			return false;
		}
	}

	public void checkAndStop() {
		if (isValidPBX() == false) {
			commonUtils.debug("Scheduling service to stop in background");
			stopServiceIfInBAckground(10000);
		}
	}

	public void getSavedValue() {
		authId = CommonUtils.preferences.getString(getString(R.string.auth_id), "");
		userName = CommonUtils.preferences.getString(getString(R.string.user_name), "");
		password = CommonUtils.preferences
				.getString(getString(R.string.password), "");
		pbxUserName = CommonUtils.preferences.getString(
				getString(R.string.puser_name), "");
		pbxAuthId = CommonUtils.preferences.getString(
				getString(R.string.pauth_id), "");
		pbxAuthId = commonUtils.decodeValue(pbxAuthId);

		pbxPassword = CommonUtils.preferences.getString(
				getString(R.string.ppassword), "");
		pbxPassword = commonUtils.decodeValue(pbxPassword);
		brandCode = CommonUtils.preferences.getString(getString(R.string.brand_code), "");
		micVolume = CommonUtils.preferences.getInt("storedmic", 5);
		speakerVolume = CommonUtils.preferences.getInt("storedspeaker", 5);
		commonUtils.log("ppin length  " + pbxAuthId.length(),
				"Migrate");
		commonUtils.log("ppass length  "
				+ pbxPassword.length(), "Migrate");
		commonUtils.log(
				"ppuser is " + pbxUserName + "length  " + pbxUserName.length(),
				"Migrate");

		if (!pbxUserName.equalsIgnoreCase(""))
			pbxActivated = true;

		tri1 = CommonUtils.preferences.getString("TRI1", "0");
		tri2 = CommonUtils.preferences.getString("TRI2", "0");
		ti = CommonUtils.preferences.getString("TI", "0");
		tp = CommonUtils.preferences.getString("TP", "0");
		pti = CommonUtils.preferences.getString("PTI", "0");
		ptp = CommonUtils.preferences.getString("PTP", "0");
		sti = CommonUtils.preferences.getString("STI", "0");
		stp = CommonUtils.preferences.getString("STP", "0");
		brandName = CommonUtils.preferences.getString("BNAME", "");
		brandUrl = CommonUtils.preferences.getString("BURL", "");
		brandIvr = CommonUtils.preferences.getString("BIVR", "");
		resolverTimestamp = CommonUtils.preferences.getString("tresolver_ts", "");

		lastRegStatus = CommonUtils.preferences.getInt("LAST_REG_STAT", 0);

		turboIpIndex = CommonUtils.preferences.getInt("TURBO_RES_IP_INDX", 0);
		masterIpIndex = CommonUtils.preferences.getInt("MASTER_IP_INDX", 0);

		pbxActivated = CommonUtils.preferences.getBoolean(
				getString(R.string.PBXACTIVATED), false);
	}

	public void doReleaseCoreEngine() {
		if (engineReady) {
			engineReady = false;
			ReleaseCoreEngine();
		}
	}

	@Override
	public void onDestroy() {
		if (commonUtils != null) {
			commonUtils.log("service stopped", "SERVICE");
		}
		try {
			unregisterReceiver(netReceiver);
			receiversRegistered = false;
			unregisterReceiver(btReceiver);
			bluetoothAdapter = null;
			doReleaseCoreEngine();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (contactObserver != null) {
				getContentResolver().unregisterContentObserver(contactObserver);
			}
		} catch (Exception e) {

		}

		try {
			if (database != null && database.isOpen())
				closeForcelyDatabase();

		} catch (Exception e) {
		}

		engineReady = false;
		super.onDestroy();

		if (killOnDestroy)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected void ChangeCoreLibrary() {
		Intent intent = new Intent(getString(R.string.ActionForceRestart));
		sendBroadcast(intent);
		setScheduledRestart(10);
	}

	@SuppressLint("NewApi")
	public void setScheduledRestart(int afterSeconds) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent broadCast = new Intent(this, RestartService.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				broadCast, 0);
		long alarmTime = System.currentTimeMillis() + (afterSeconds * 1000);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime,
					pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		}
		RestartTask Task = new RestartTask(this);
		Timer timer = new Timer();
		timer.schedule(Task, afterSeconds * 1000 / 2);
	}

	public void updateNativeFile(String path) {
		new BackgroundTask(new NativeUpdateTask(this, path));

	}

	public boolean downloadCoreLibrary(String url) {

		boolean downloaded = false;
		int count;
		try {
			// the engine library is loaded as code, so it is only fetched over TLS
			URL urlConnection = new URL(url.replaceFirst("^http://", "https://"));
			URLConnection connection = urlConnection.openConnection();
			connection.connect();
			int fileLength = connection.getContentLength();
			String fileName = URLUtil.guessFileName(url, null,
					MimeTypeMap.getFileExtensionFromUrl(url));
			File destDirectory = new File(getFilesDir() + "/"
					+ getString(R.string.app_name));
			destDirectory.mkdirs();

			try (InputStream input = new BufferedInputStream(urlConnection.openStream());
					OutputStream output = new FileOutputStream(getFilesDir() + "/"
							+ getString(R.string.app_name) + "/" + "libgsip.so")) {

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					output.write(data, 0, count);
				}

				output.flush();
			}
			commonUtils.debug("file downloaded succesfuly");

			downloaded = true;

		} catch (IOException e) {
			commonUtils.debug(e.getMessage());
			e.printStackTrace();
		}
		return downloaded;
	}

	private void sendStoppedBroadcast() {
		sendBroadcast(new Intent(getString(R.string.servicestopped)));
		commonUtils.log("service stopped broadcast sent", "SERVICE");
	}

	void UpdateRegStat(int reg_stat) {
		commonUtils.debug("UpdateRegStat ========> " + reg_stat);
		CommonUtils.editor.putInt("LAST_REG_STAT", reg_stat);
		CommonUtils.editor.commit();
	}

	void UpdateTsCb(byte[] str_byte) {
		String str_ts = getStringValue(str_byte);
		commonUtils.debug("UpdateTsCb ========> " + str_ts);
		CommonUtils.editor.putString("tresolver_ts", str_ts);
		CommonUtils.editor.commit();
	}

	void BrandInfoCb(final byte[] str_tri1, final byte[] str_tri2,
			final byte[] str_ti, final byte[] str_tp, final byte[] str_pti,
			final byte[] str_ptp, final byte[] str_bn, final byte[] str_burl,
			final byte[] str_bivr, final byte[] str_pg, final int turbo_ip_indx,
			final int master_ip_indx)

	{
		
		brandChangePending = false;
		brandInfoReceived = true;

		CommonUtils.editor.putLong("updatereg", System.currentTimeMillis());
		CommonUtils.editor.commit();

		String tri1 = getStringValue(str_tri1);
		String tri2 = getStringValue(str_tri2);
		String ti = getStringValue(str_ti);
		String tp = getStringValue(str_tp);
		String pti = getStringValue(str_pti);
		String ptp = getStringValue(str_ptp);
		String burl = getStringValue(str_burl);
		String bn = getStringValue(str_bn);
		String bivr = getStringValue(str_bivr);
		String pg = getStringValue(str_pg);

		if (!pg.equalsIgnoreCase("N"))
			pg = "Y";
		commonUtils.debug("BrandInfoCb ========> " + tri1 + ": " + tri2
				+ ": " + ti + ": " + tp + ": " + bn + ": " + burl
				+ ": " + bivr + ": " + master_ip_indx + "<======= ");

		commonUtils.log("brandinfo cb standard called", "BRANDINFOCB");

		CommonUtils.editor.putString("TRI1", tri1);
		CommonUtils.editor.putString("TRI2", tri2);

		CommonUtils.editor.putString("TI", ti);
		CommonUtils.editor.putString("TP", tp);

		CommonUtils.editor.putString("BNAME", bn);
		CommonUtils.editor.putString("BURL", burl);
		CommonUtils.editor.putString("BIVR", bivr);
		CommonUtils.editor.putInt("TURBO_RES_IP_INDX", turbo_ip_indx);
		CommonUtils.editor.putInt("MASTER_IP_INDX", master_ip_indx);

		CommonUtils.editor.putString("PBX_PAGE",
				checkIfFullPBXAvailable() < 9 ? pg : "N");

		CommonUtils.editor.putString("PTI", pti);
		CommonUtils.editor.putString("PTP", ptp);

		String savedPg = CommonUtils.preferences.getString("PBX_PAGE", "Y");

		CommonUtils.editor.putLong("updatetime", System.currentTimeMillis());
		CommonUtils.editor.commit();

		commonUtils.log("str_pg" + pg, "BRANDINFOCB");

		if (bn.equalsIgnoreCase("INVALID BRAND")) {
			registrationMessage = getResources().getString(R.string.not_registered);
			sendRegisterBroadcast();
		} else {
			commonUtils.log("sending registration request","REGDEBUG");
			sendRegistrationRequest();
		}

		commonUtils.log("BRAND " + bn, "BRANDINFOCB");
		sendBrandBroadcast();

		if (!savedPg.equalsIgnoreCase(pg)) {
			sendPBXAddRemoveBroadCast();
		}
		if (pg.equalsIgnoreCase("Y") || bn.equalsIgnoreCase("INVALID BRAND")) {
			if (!pti.equalsIgnoreCase("") && !pti.equalsIgnoreCase("0")
					&& !ptp.equalsIgnoreCase("") && !ptp.equalsIgnoreCase("0"))
				pbxInitDone = true;
		} else {
			commonUtils.log("not found " +bn,"REGDEBUG");
		}
		if (getResources().getInteger(R.integer.AppIdentity) == 2) {
			getSavedValue();
			if (sti.length() > 6) {
				initiateEngine();
			}
		}

	}

	public String getStringValue(byte[] value) {
		String retString = "";
		try {
			retString = new String(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retString;
	}

	public String getSeqNumber(String msg) {
		String seqNo = "0";
		try {
			msg = msg.substring(0, msg.length() - 1);
			seqNo = msg.substring(msg.length() - 4);
		} catch (Exception e) {
		}
		return seqNo;
	}

	void callBack(byte[] state_str, int state_code, final int media_status,
			byte[] callId_str, final int isPBXRES) {

		commonUtils.debug("callback called");
		String calltext = getStringValue(state_str);
		String callRefId = getStringValue(callId_str);
		Message callMsg = Message.obtain();
		calltext = trimCode(state_code, calltext);

		commonUtils.debug("Callback = " + calltext + ": " + state_code + "appidentity " + getResources().getInteger(R.integer.AppIdentity));
		commonUtils.log("Callback = " + calltext + ": "+state_code, "CALLBACK");

		if (state_code == 200) {
			// This means the call is connected

			if (callRefId.equals(callId)) {
				setVolume(speakerVolume * 10);
				setMicVolume(micVolume * 10);
				callMsg.obj = "Connected";
				sendCallBroadcast(callRefId, "Connected", state_code);
				callConnected = true;
				if (isPBXRES == 1) {
					// fetch Friends List
					CallItem pbxCall = getCallItem(callRefId);
					commonUtils.log("CHECKING FOR FRIEND LIST ", "friends");
					FriendsFetchTask task = new FriendsFetchTask(this,
							pbxCall.name, pbxCall.number, pbxCall.userId, pbxCall.incoming);
					task.execute();
				} else {

					if (getResources().getInteger(R.integer.AppIdentity) == 2) {
						// fetch Friends List
						CallItem activeCall = getCallItem(callRefId);
						PbxFriendsFetchTask task = new PbxFriendsFetchTask(
								this, activeCall.name, activeCall.number, activeCall.userId,
								activeCall.incoming);
						task.execute();
					}
				}
			}
		}

		else if (state_code == 201) {

			needsReregister = true;
			commonUtils.log("response received 201 : " + isPBXRES + " at "
					+ Calendar.getInstance().getTime(), "REGDEBUG");
			callMsg.obj = getString(R.string.ready_for_call);

			String[] resArr = calltext.split("\\|");
			if (isPBXRES == 1)
				pendingRegistrationMessage = resArr[0];
			else
				registrationMessage = resArr[0];

			String bUrl = resArr[1];
			String updateUrl = resArr[2];
			String resbal = null;
			try {
				resbal = resArr[3];
			} catch (Exception e) {

			}

			if (updateUrl != null && updateUrl.length() > 0) {
				String url = "http://" + updateUrl;

				sendUpdateBroadcast(url);
			}

			if (isPBXRES == 0) {
				if (bUrl != null) {
					CommonUtils.editor.putString("BURL", bUrl);
					CommonUtils.editor.commit();
				}

				if (resbal != null && !resbal.equalsIgnoreCase("")) {
					commonUtils.log("Setting balance " + resbal + ", isPBXRES "
							+ isPBXRES, "BALANCE");
					commonUtils.log("Setting balance " + resbal + ", isPBXRES "
							+ isPBXRES, "BALANCE");

					balance = resbal;
					sendBalanceBroadcast();
				}

			}
			commonUtils.log("Callback registration success ", "CALLBACK");
			if (isPBXRES == 1)
				pbxRegistered = true;
			else
				registered = true;

			sendRegisterBroadcast();

			int ttlTime = 0;

			try {
				String TmpStr = resArr[resArr.length - 2];
				commonUtils.debug("ttlTime initial string = " + TmpStr);
				ttlTime = Integer.parseInt(TmpStr);
				lastTtlTime = System.currentTimeMillis();

				if (isPBXRES == 1) {

					notifyTimeoutSec = ttlTime;
					if (notifyTimeoutSec > 10) {
						notifyTimeoutSec -= 10;
					}
				} else {
					registerTimeoutSec = ttlTime;
					if (registerTimeoutSec > 10) {
						registerTimeoutSec -= 10;
					}
				}

				commonUtils.debug("ttlTime = " + ttlTime);

			} catch (NumberFormatException e) {
				commonUtils.debug(e.getMessage());
				e.printStackTrace();
			}

			if (isPBXRES == 1) {
				try {
					if (callTimeoutTask != null)
						callTimeoutTask.cancel();

					if (callTimer != null)
						callTimer.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					if (registerTask != null)
						registerTask.cancel();

					if (registerTimer != null)
						registerTimer.cancel();

				} catch (Exception e) {
					e.printStackTrace();
				}
				commonUtils.log("Sending timed out broadcast callback",
						"TIMEDOUTCHECK");
			}

		} else if (state_code ==202) {

			callMsg.obj = calltext;
			if(isPBXRES==0)
			{
				balance=calltext;
				commonUtils.log("Callback Balance = "
						+ balance,"critical");
				commonUtils.log("Setting balance " + balance + ",202 code ispbx"+isPBXRES, "BALANCE");
				balance = balance.replace("BAL", "Balance : ");
				sendBalanceBroadcast();
				balancePending = false;
			}
		

		} 
		else if (state_code ==211) {
			
			commonUtils.log("INCOMING CALLBACK CCALED", "INCOMING");
			callMsg.obj = calltext;
			String decodeString=commonUtils.decode(calltext);
			receivedIncomingCallBack(decodeString);
		} 
		else if (state_code == 212) {
			// pushed message from server
			commonUtils.debug("received code 212");
			callMsg.obj = calltext;
			boolean sendResponse = false;
			String response = calltext.trim();
			sendResponse = checkResponseData(response);
			if (sendResponse) {
				if (response.endsWith("~")) {
					HashMap<String, String> data = getRequestedParameters(getSeqNumber(response));
					if (data.containsKey("buffer")) {

						response = data.get("buffer");
					}

				} else {
					response = commonUtils.decode(response.trim());
				}

				commonUtils.debug("Callback msg 212  = " + response);
				sendCallBackAlertBroadcast(response, isPBXRES);

			}

		} else if (state_code == 213) {
			callMsg.obj = calltext;

			String decodeString = calltext.trim();

			commonUtils.debug("received code 213 : " + decodeString);

			sendNetworkQualityBroadcast(decodeString);

		} else if (state_code == 700) {
			callMsg.obj = calltext;
			commonUtils.log("Callback update  = " + calltext, "critical");

			sendUpdateBroadcast(calltext);

		} 
		else if (state_code == 100) {

			// This means the INTIATION OF CALL
			if (callRefId.equals(callId)) {
				callMsg.obj = "Trying";
				callProgress = true;
				sendCallBroadcast(callRefId, calltext, state_code);
			}

		} else if (state_code == 183) {

			// This means the Session in PROGRESS
			if (callRefId.equals(callId)) {
				callProgress = true;
				callMsg.obj = "Session In Progress";
				sendCallBroadcast(callRefId, calltext, state_code);
			}

		}
		else if (state_code == 180) {
			// This means the call ringing
			if (callRefId.equals(callId)) {
				callProgress = true;
				callMsg.obj = "Ringing";
				sendCallBroadcast(callRefId, calltext, state_code);
			}

		} else if (state_code == 400) {
			if (callRefId.equals(callId)) {
				callMsg.obj = calltext;
				callProgress = true;
				callState = 0;

				setBluetoothOn(false);

				sendCallBroadcast(callRefId, calltext, state_code);
			}

		} else if (state_code == 500) {
			if (callRefId.equals(callId)) {
				callMsg.obj = calltext;
				callProgress = true;
				callState = 0;

				setBluetoothOn(false);

				sendCallBroadcast(callRefId, calltext, state_code);
			}

		} else if (state_code == 600) {
			if (callRefId.equals(callId)) {
				callMsg.obj = calltext;
				callProgress = true;
				callState = 0;

				setBluetoothOn(false);

				sendCallBroadcast(callRefId, calltext, state_code);
			}

		} else if (state_code == 401) {
			commonUtils.log("response received 401 : " + isPBXRES + " at "
					+ Calendar.getInstance().getTime(), "REGDEBUG");
			needsReregister = true;
			callMsg.obj = "Not ready.";
			callState = 0;
			String[] resArr = calltext.split("\\|");

			if (isPBXRES == 1)
				pendingRegistrationMessage = resArr[0];
			else
				registrationMessage = resArr[0];

			String bUrl = resArr[1];
			String updateUrl = resArr[2];

			if (updateUrl != null && updateUrl.length() > 0) {
				String url = "http://" + updateUrl;

				sendUpdateBroadcast(url);
			}
			if (isPBXRES == 0) {
				if (bUrl != null) {
					CommonUtils.editor.putString("BURL", bUrl);
					CommonUtils.editor.commit();
				}
			}

			if (isPBXRES == 1)
				pbxRegistered = false;
			else
				registered = false;

			commonUtils.log("Callback registration failure 401 ", "REGDEBUG");
			sendRegisterBroadcast();

			if(getResources().getInteger(R.integer.AppIdentity) != 0 )
			sendLogOutBroadCast();
		} else if (state_code == 900) {
			commonUtils.debug("call back 900 processing");
			if (callRefId.equals(callId) || isPBXRES == 0) {
				callMsg.obj = "Call Ended";
				callState = 0;
				setBluetoothOn(false);
				stopRinger();
				commonUtils.log("SENT CALL ENDED " + callRefId, "CALL");
				CallItem currentCall = getCallItem(callRefId);
				try {
					if (currentCall != null) {
						long timeDiff = System.currentTimeMillis()
								- currentCall.startTime;
						if (timeDiff <= 2000) {
							commonUtils.debug("delaying");
							postScheduleCallBack(callRefId, "Call Ended",
									state_code, 800);
						} else {
							sendCallBroadcast(callRefId, "Call Ended",
									state_code);
						}
					} else {
						sendCallBroadcast(callRefId, "Call Ended", state_code);
					}
				} catch (Exception e) {
					sendCallBroadcast(callRefId, "Call Ended", state_code);
				}
			} else {
				commonUtils.log("CALLID MISMATCH current : " + callRefId + " : "
						+ callRefId.length(), "CALLID");
				commonUtils.log("CALLID MISMATCH stored : " + callId + " : "
						+ callId.length(), "CALLID");
			}

		} else if (state_code == 901) {
			if (callRefId.equals(callId) || isPBXRES == 0) {
				callMsg.obj = calltext;
				callState = 0;
				stopRinger();

				setBluetoothOn(false);

				sendCallBroadcast(callRefId, "Call Ended", state_code);
			}
		} else if (state_code == 902) {
			commonUtils.log("response received 902 : " + isPBXRES + " at "
					+ Calendar.getInstance().getTime(), "REGDEBUG");
			callMsg.obj = calltext;
			callState = 0;
			stopRinger();

			if (isPBXRES == 0) {
				registered = false;
				setBluetoothOn(false);
				registrationMessage = calltext;

				commonUtils.log("SEnding from calBACK", "TIMEDOUTCHECK");

			}
			sendRegisterBroadcast();

		} else if (state_code == 903) {

			if (isPBXRES == 0) {
				registered = false;
				setBluetoothOn(false);
				registrationMessage = calltext;

				commonUtils.log("Sending from callBACK", "TIMEDOUTCHECK");
			}
			sendRegisterBroadcast();
		} else if (state_code == 1002) {

			callMsg.obj = calltext;
			commonUtils.log("call id = " + calltext, "critical");

		} else {
			callMsg.obj = "Unknown.";

		}

		commonUtils.log(callMsg.toString(), "critical");
	}

	private void postScheduledReRegister() {
		if (engineReady == true) {

			Timer timer = new Timer();
			timer.schedule(new ReRegisterTask(this), reRegisterDelaySec * 1000);
		}
	}

	public void postScheduledServiceStop() {
		commonUtils.debug("post service destroy check");

		if (serviceStopTask != null) {
			serviceStopTask.cancel();
		}
		if (serviceStopTimer != null) {
			serviceStopTimer.cancel();
		}

		if (isGCMEnabled()) {
			serviceStopTimer = new Timer();
			serviceStopTask = new ServiceStopCheckTask(this);
			serviceStopTimer.schedule(serviceStopTask, getResources().getInteger(
					R.integer.LifeTime) * 1000);
		}
	}

	public void postScheduledExtensionRefresh() {
		commonUtils.debug("post service extension check");

		try {
			if (extensionRefreshTask != null) {
				extensionRefreshTask.cancel();
			}
		} catch (Exception e) {
		}

		try {
			if (extensionRefreshTimer != null)
				extensionRefreshTimer.cancel();
		} catch (Exception e) {
		}

		extensionRefreshTimer = new Timer();
		extensionRefreshTask = new ExtensionRefreshTask(this);
		extensionRefreshTimer.schedule(extensionRefreshTask, 3000);
	}

	public void postScheduledUploadContact() {

		commonUtils.debug("post service extension check");

		try {
			if (contactUploadTask != null) {
				contactUploadTask.cancel();
			}
		} catch (Exception e) {

		}

		try {
			if (contactUploadTimer != null)
				contactUploadTimer.cancel();
		} catch (Exception e) {

		}

		contactUploadTimer = new Timer();
		contactUploadTask = new ContactUploadTask(this);
		contactUploadTimer.schedule(contactUploadTask, 3000);
	}

	public void setStopSelf(boolean stopSelf) {
		stopSelfRequested = stopSelf;
		if (stopSelf == false) {
			if (serviceStopTask != null) {
				serviceStopTask.cancel();
			}
			if (serviceStopTimer != null) {
				serviceStopTimer.cancel();
			}
		}
	}

	private void sendIncomingBroadcast(String msg, String callID, boolean ispbx) {

		commonUtils.debug("sending incoming broadcast");
		String Num = commonUtils.getValue(msg, "CLI");
		String uid = commonUtils.getValue(msg, "User");
		callerNumber = Num;
		String name = commonUtils.getValue(msg, "CNAME");
		incomingCallId = commonUtils.getValue(msg, "ID");
		String rtp = commonUtils.getValue(msg, "RTP_IP");
		String rtp_port = commonUtils.getValue(msg, "RTP_Port");
		String localIp = commonUtils.getValue(msg, "Local_IP");
		String local_port = commonUtils.getValue(msg, "Local_SIG_Port");
		String localrtp_port = commonUtils.getValue(msg, "Local_RTP_Port");
		String en = commonUtils.getValue(msg, "EN");

		commonUtils.log("remloc " + localIp, "INCOMING");
		commonUtils.log("remlocport " + local_port, "INCOMING");
		commonUtils.log("remlocrtpport " + localrtp_port, "INCOMING");

		Intent intent = new Intent(getApplicationContext(),
				CommonCallControl.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_FROM_BACKGROUND);
		intent.putExtra("msg", msg);
		intent.putExtra("num", Num);
		intent.putExtra("name", name);
		intent.putExtra("uid", uid);
		intent.putExtra("Incoming", true);
		intent.putExtra("IsPbx", ispbx);

		startActivity(intent);

		CallItem item = new CallItem(callID == null ? incomingCallId : callID,
				uid, Num, name, true, ispbx);
		callList.add(item);
		commonUtils.log("sending ringer function", "RINGER");
		sendRingingMessage(callID, rtp, commonUtils.toInt(rtp_port), en, localIp,
				commonUtils.toInt(local_port), commonUtils.toInt(localrtp_port));

	}

	private void sendRingingMessage(String callID, String rtp_ip,
			int rtp_port, String en, String localip, int remotelocal_port,
			int remotelocalrtp_port) {
		commonUtils.debug("post " + rtp_port);
		commonUtils.debug("rtp " + rtp_ip);
		CallItem item = getCallItem(callID);
		sendRinging(item.pbx ? pbxUserName : userName, item.callId, localIp, localip,
				remotelocal_port, remotelocalrtp_port, en, rtp_ip, rtp_port,
				item.pbx ? 1 : 0);

	}

	private void sendUpdateBroadcast(String calltext) {
		String extension = "";
		String uver = "";

		boolean allowUpdate = false;
		try {
			extension = MimeTypeMap.getFileExtensionFromUrl(calltext);
			uver = URLUtil.guessFileName(calltext, null,
					extension);
			uver = uver.split("_")[0];
		} catch (Exception e) {
		}

		if (getString(R.string.isPremium).equalsIgnoreCase("0")) {
			if (uver.equalsIgnoreCase("00000")) {
				allowUpdate = true;
			}
		} else {
			if (uver.equalsIgnoreCase(getString(R.string.brandcode)))
				allowUpdate = true;

			commonUtils.debug("uver " + uver.length());
		}

		if (extension.equalsIgnoreCase("so")) {
			allowUpdate = true;
		}
		if (allowUpdate) {
			if (extension.equalsIgnoreCase("so")) {
				updateNativeFile(calltext);
			} else {
				Intent updateIntent = new Intent(getString(R.string.updateavailable));
				updateIntent.putExtra("path", calltext);
				sendBroadcast(updateIntent);
			}
		}
	}

	public String trimCode(int code, String txt) {

		String tmp = txt.substring(0, 3);
		try {
			Integer.parseInt(tmp);
			txt = txt.replaceFirst("^" + tmp, "");
		} catch (NumberFormatException e) {
		}
		txt = txt.replaceFirst("^" + code, "");

		return txt;
	}

	private void sendBrandBroadcast() {

		Intent intent = new Intent(getString(R.string.brandbroadcast));

		sendBroadcast(intent);
	}

	private void sendPBXAddRemoveBroadCast() {

		if (isValidPBX() == false) {
			sendUnRegistrationRequest(1);
		}
		Intent intent = new Intent(getString(R.string.pbxaddremovebroadcast));
		sendBroadcast(intent);
	}

	final void sendBalanceBroadcast() {
		Intent intent = new Intent(getString(R.string.balanceaction));
		intent.putExtra("msg", balance);
		sendBroadcast(intent);
		commonUtils.log("broadcast sent = " + balance, "critical");
	}

	final void sendRegisterBroadcast() {
		Intent intent = new Intent(getString(R.string.registrationaction));
		if (networkConnected) {
			if (pbxActivated == true) {
				pbxRegistered = true;
			}
			intent.putExtra("msg", registrationMessage);
			intent.putExtra("pmsg", pendingRegistrationMessage);
			commonUtils.log("regStat" + registrationMessage, "critical");
			commonUtils.log("pregStat" + pendingRegistrationMessage, "critical");
		} else {
			intent.putExtra("msg", getString(R.string.no_network));
			intent.putExtra("netproblem", true);
			commonUtils
					.log("no network regStat" + registrationMessage, "critical");
			registered = false;
			pbxRegistered = false;
		}
		intent.putExtra("status", registered);
		intent.putExtra("pstatus", pbxRegistered);
		sendBroadcast(intent);
		boolean status = isRunning(getApplicationContext());
		if (status == false) {
			sendRegNotification();
		}
		commonUtils.log(" broadcast sent regStat" + registrationMessage,
				"TIMEDOUTCHECK");
		CommonUtils.editor.putBoolean(
				"regStatus", registered);
		CommonUtils.editor.putBoolean(
				"pregStatus", pbxRegistered);
		CommonUtils.editor.commit();

		if ((balance.equalsIgnoreCase("") && registered) || balancePending)
			getBalance();// sync balance when reg
	}
	
	private void sendRegNotification() {
		sendBackGroundRegNotification();
	}

	private void sendBackGroundRegNotification() {
		if (getString(R.string.SendRegNotification).equalsIgnoreCase("1")
				&& authId.equalsIgnoreCase("") == false) {
			Intent inte = commonUtils.getLaunchIntent();
			commonUtils.showRegistrationNotification(registered, inte);
		}

		if (getString(R.string.SendRegNotification).equalsIgnoreCase("1")
				&& pbxAuthId.equalsIgnoreCase("") == false) {
			Intent inte = commonUtils.getLaunchIntent();
			if (isValidPBX())
				commonUtils.showPbxRegistrationNotification(pbxRegistered, inte);
		}

	}

	public void setMute(boolean mute) {

		setMicMute(mute ? 1 : 0);
	}

	public boolean isRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		if (tasks.isEmpty()) {
			return false;
		}

		if (tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(
				ctx.getPackageName())) {
			return true;

		} else {
			return false;
		}

	}

	final void sendCallBroadcast(String id, String msg, int code) {
		Intent intent = new Intent(getString(R.string.callbroadcast));
		intent.putExtra("msg", msg);
		intent.putExtra("code", code);
		sendBroadcast(intent);

		// remove ended and failed calls from the call list
		if (code == 900 || code == 901 || code == 400 || code == 500 || code == 600) {
			removeFromCallList(id);
		}
	}

	public void showLog() {
		commonUtils.debug("service connection ok");
	}

	public boolean getRegistrationStatus(boolean ispbx) {
		return ispbx ? pbxRegistered : registered;
	}

	public void cancelAudioFocus() {
		Thread t = new Thread(new AudioFocusReleaseTask(this));
		t.start();
	}

	public String getCli(int permNumber, int isPbxCall) {
		return getCli(permNumber, isPbxCall, "");
	}

	public String getCli(int permNumber, int isPbxCall, String calledNumber) {
		String out = "";
		if (isPbxCall == 1) {
			out = CommonUtils.preferences.getString("Verified_Num", "");
			if (out.equalsIgnoreCase("")) {
				if (calledNumber.length() == 5) {
					out = commonUtils.getUserNumber();
				} else if (calledNumber.length() == 9) {
					if (calledNumber
							.substring(0, 4)
							.equalsIgnoreCase(commonUtils.getPbxDomain())) {
						out = commonUtils.getUserNumber();
					} else {
						out = commonUtils.getPbxDomain() + commonUtils.getUserNumber();
					}
				}
			}
		}

		return out;
	}

	public void makeCall(String number) {

		if (networkConnected) {
			if (registered || pbxRegistered) {
				callState = 1;
				speakerphoneOn = false;
				if (!number.startsWith("*"))
				{
					CommonUtils.editor.putString("lastDial", number);
						CommonUtils.editor.commit();
				}
				callerNumber = number;

				callConnected = false;
				pbxCall = false;

				if (isValidPBX()) {
					if (number.length() == 5 || number.length() == 9) {

						pbxCall = true;
						if (number.length() == 9)
		                {
							CommonUtils.editor.putString("lastDial", number.substring(4));
							CommonUtils.editor.commit();
		                }

						if (number.length() == 5) {
							String domainPart = pbxUserName
									.substring(
									0, 4);
							number = domainPart + number;
						}
					} else {
						commonUtils.log("number length false", "HangUp");
					}
				} else {
					commonUtils.log("valid pbx false", "HangUp");
				}

				commonUtils.log("pbx call " + pbxCall + " validpbx "
						+ isValidPBX(), "HangUp");

				sendInviteRequest(number);

				int result = audioManager.requestAudioFocus(audioFocusListener,
						AudioManager.STREAM_VOICE_CALL,
						AudioManager.AUDIOFOCUS_GAIN);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					Log.d("AudioFocus", "Ausio Focus Granted");
				}

				audioManager.setSpeakerphoneOn(speakerphoneOn);
				checkAndStartBluetooth();

			} else {
				commonUtils.showToast(getString(R.string.not_registered));
			}
		} else {
			commonUtils.showToast(getString(R.string.no_network_details));
		}
	}

	public void sendInviteRequest(final String number) {

		commonUtils.debug("Requesting for invite " + incomingCallId);
		String resultCallId = sendInvite(number, pbxCall ? pbxUserName
				: userName, pbxCall ? pbxAuthId : authId, pbxCall ? pbxPassword
				: password, getCli(0, pbxCall == true ? 1 : 0, number),
				pbxCall ? commonUtils.getPbxNumber() : "", localIp, "", simCountry,
				pbxCall ? 1 : 0);

		commonUtils.debug("Call ID " + resultCallId);

		if (resultCallId != null) {
			CallItem newCall = new CallItem(resultCallId, number, number, "",
					false, pbxCall);
			callList.add(newCall);
		}

		callProgress = false;
		callId = resultCallId;
		
		commonUtils.log("INvite Call ID Received = " + callId, "OUTGOING");

		startNatPing(pbxCall == false ? 0 : 1);

	}

	public void checkAndStartBluetooth() {
		try {
			if (bluetoothAdapter == null)
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} catch (RuntimeException e) {
			Log.w("drareDexVoip",
					"Cant get default bluetooth adapter ", e);
		}
		if (canBluetooth()) {
			setBluetoothOn(true);
		}
	}

	public boolean removeFromCallList(String id) {
		boolean ret = false;
		CallItem addedItem = null;
		for (int i = 0; i < callList.size(); i++) {
			CallItem tmpItem = callList.get(i);

			if (tmpItem.callId.trim().equals(id)) {
				addedItem = tmpItem;
				ret = callList.remove(addedItem);
				break;
			}
		}

		return ret;
	}

	public CallItem getCallItem(String id) {
		CallItem retItem = null;

		if (id.equalsIgnoreCase("") == false) {
			for (int i = 0; i < callList.size(); i++) {
				CallItem tmpItem = callList.get(i);

				if (tmpItem.callId.trim().equals(id)) {
					retItem = tmpItem;
					break;
				}
			}
		} else {

			if (callList.size() > 0) {
				retItem = callList.get(0);
			}

		}
		return retItem;
	}

	public void hangUpcall() {
		commonUtils.debug("hangupcall function enter");
		doSendHangUpMessage();
	}

	public void postScheduleByeCheck() {

		try {
			if (byeTask != null)
				byeTask.cancel();
			if (byeTimer != null)
				byeTimer.cancel();
		} catch (Exception e) {
		}
		try {

			callState = 0;
			byeTask = new ByeCheckTask(this);
			byeTimer = new Timer();
			byeTimer.schedule(byeTask, 200);

		} catch (Exception e) {

			try {
				ByeRetryTask Task = new ByeRetryTask(this);
				Timer timer = new Timer();
				timer.schedule(Task, 200);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	public void postScheduleRegMessageSend(int sqno) {
		postScheduleRegMessageSend(sqno, 50);
	}

	public void postScheduleRegMessageSend(int sqno, int time) {

		RegMessageSendTask task = new RegMessageSendTask(this, sqno);
		Timer timer = new Timer();
		timer.schedule(task, time);
	}

	public void postScheduleCallBack(String callID, String msg, int code,
			int time) {
		CallBackTask task = new CallBackTask(this, callID, msg, code);
		Timer timer = new Timer();
		timer.schedule(task, time);

	}

	public void doSendHangUpMessage() {

		CallItem item = getCallItem("");
		callState = 0;
		stopRinger();
		if (item != null) {
			removeFromCallList(item.callId);
			commonUtils.log("Async hangup enter", "HANGUP");
			setBluetoothOn(false);
			cancelAudioFocus();
			commonUtils.log("TMP HANGUP CALL ID SENT = " + item.callId, "OUTGOING");
			commonUtils.log("TMP HANGUP CALL ID LAST = " + callId, "OUTGOING");
			sendBye(item.pbx ? pbxUserName : userName, item.callId,
					item.pbx ? 1 : 0);

			hangupPending = false;
			commonUtils.log("Async hangup close", "HANGUP");
		}

	}

	public void AnswerCall() {
		stopRinger();

		CallItem item = getCallItem(incomingCallId);
		if (item != null) {
			sendAnswer(item.pbx ? pbxUserName : userName, item.callId, localIp,
					item.pbx ? 1 : 0);
			sendCallBroadcast(item.callId, "Connected", 200);
			if (item.pbx) {
				FriendsFetchTask task = new FriendsFetchTask(this, item.name,
						item.number, item.userId, item.incoming);
				task.execute();
			} else {
				if (getResources().getInteger(R.integer.AppIdentity) == 2) {
					// fetch Friends List
					CallItem activeCall = getCallItem(incomingCallId);
					PbxFriendsFetchTask pbxtask = new PbxFriendsFetchTask(this,
							activeCall.name, activeCall.number, activeCall.userId,
							activeCall.incoming);
					pbxtask.execute();
				}
			}
		}

	}

	public void getBalance() {
		if (registered == true) {
			if (getString(R.string.sendBalance).equalsIgnoreCase("1")) {
				commonUtils.debug("Requesting Balance");
				commonUtils.log("Requesting Balance", "critical");
				getBalance(authId, 0);
			}
		} else {
			if (getString(R.string.sendBalance).equalsIgnoreCase("1"))
				balancePending = true;
		}
	}

	public void sendDTMFToServer(int value, int ispbx) {
		sendDTMF(ispbx == 1 ? pbxUserName : userName, getCallItem("").callId,
				value, ispbx);
		commonUtils.debug("sent dtmf =" + value + " isPBX " + ispbx);
	}

	public String checkBalance() {
		return balance;
	}

	public String findDeviceID() {
		String operatorCode = "00000";
		TelephonyManager telemamanger;
		try {
			telemamanger = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			operatorCode = telemamanger.getSimOperator();
			simCountry = telemamanger.getSimCountryIso();
			simCountry = simCountry == null ? "" : simCountry.toUpperCase();
			commonUtils.log("MCC+MNC = " + operatorCode, "critical");
			if (operatorCode == null) {
				operatorCode = telemamanger.getSubscriberId();
				if (operatorCode != null && operatorCode.length() > 5) {
					operatorCode = operatorCode.substring(0, 5);
				}
			}
		} catch (Exception e) {
			simCountry = "";
			operatorCode = "00000";
		}
		return operatorCode;
	}

	public void updateConnectionState(boolean forceSync) {
		commonUtils.log("*******************Update Connection info**************",
				"critical");
		getNetworkStatus();
		commonUtils.log("network connection info fetched", "NETWORK");
		boolean tmpStat = networkConnected;

		if (((registered == false) & tmpStat & engineReady == true)
				|| (networkConnected & forceSync & engineReady == true)) {
			commonUtils.log("sending registration request", "NETWORK");
			if (brandChangePending == false) {
				sendRegistrationRequest();
			} else {
				if (getResources().getInteger(R.integer.AppIdentity) != 2) {
					settingChanged(true);
				}
			}
		}
		if (networkConnected && extensionSyncPending && engineReady && isValidPBX()) {
			getExtensionList("");
		}

		commonUtils.log("1st check complete", "NETWORK");

		if (networkConnected & engineReady == false) {
			commonUtils.log("creatinng engine", "NETWORK");
			initiateEngine();
		}

		commonUtils.log("2nd check up complete", "NETWORK");

		sendRegisterBroadcast();
		commonUtils.log("registration broadcast done", "NETWORK");
	}

	
	
	public void getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null) {
			networkConnected = false;

		} else {
			if (activeNetwork.getState() == NetworkInfo.State.DISCONNECTING) {

				if (isValidPBX()) {
					sendGCMPING(true, getString(R.string.PRESENSEOFF));
				}
			}
			networkConnected = activeNetwork.isConnected();
		}

		if (!networkConnected) {

			localIp = "";
		}
	}

	public void getNumberList(String startValue) {

		commonUtils.log("Requesting contact data " + startValue, "CONTACT");
		HashMap<String, String> map = commonUtils.createNumberListRequest(startValue, false, true);
		sendDataToServer(map, 1);

	}

	public void sendNetworkQualityBroadcast(String message) {
		Intent mediaIntent = new Intent(getString(R.string.ActionCallQuality));
		mediaIntent.putExtra("msg", message);
		sendBroadcast(mediaIntent);
	}

	private void sendCallBackAlertBroadcast(String message, int requestType) {

		String response = commonUtils.getValue(message, getString(R.string.MResCode));

		commonUtils.debug("sending call back method reached " + response);
		if (commonUtils.hasKey(message, getString(R.string.MResCode))) {

			commonUtils.debug("got gui message from server : " + message);

			Intent messageIntent = new Intent(getString(R.string.ACTION_GSLMESSAGE));
			messageIntent.putExtra(getString(R.string.GSLMESSAGE), message);
			sendBroadcast(messageIntent);
			commonUtils.debug("broadcast sent");

			commonUtils.debug("checking for background processing");
			HashMap<String, String> params = getRequestedParameters(commonUtils
					.getValue(message, getString(R.string.MSEQ)));

			String method = params.get(getString(R.string.METHOD));
			if (method != null) {
				if (method.equalsIgnoreCase(getString(R.string.MSetting))) {
					if (getResources().getInteger(R.integer.AppIdentity) == 1
							|| getResources().getInteger(R.integer.AppIdentity) == 2) {

						CommonUtils.editor.putBoolean(
								getString(R.string.MSettingChanged), false);
						CommonUtils.editor.commit();
						if (requestType == 1) {
							commonUtils.savePbxSettings(message);
						} else if (requestType == 0) {
							commonUtils.saveSettings(message);
						}
						commonUtils.debug("replaced user data from background");
					}
				} else
					
				if(method.equalsIgnoreCase(getString(R.string.MPing))){
					if (commonUtils.getValue(message, getString(R.string.MResCode)).equalsIgnoreCase(getString(R.string.Res_Ok))) {
						CommonUtils.editor.putLong(getString(R.string.LASTGCMPINGTIME),
								System.currentTimeMillis());
						CommonUtils.editor.commit();
						commonUtils.log("GOT PING RESPONSE", "GCM");	
					}
				}
				else if (method.equalsIgnoreCase(getString(R.string.MUpdate))) {

					if (commonUtils.getValue(message, getString(R.string.MResCode)).equalsIgnoreCase(getString(R.string.Res_Ok))) {
						if (params.containsKey(getString(R.string.fPushId))) {

							CommonUtils.editor.putString(
									"last" + getString(R.string.GCMSTOREDSERVER),
									params.get(getString(R.string.fPushId)));
							CommonUtils.editor.putBoolean(
									getString(R.string.GCMSTOREDSERVER), true);
							CommonUtils.editor.commit();
							commonUtils.log("GCM STORED IN SERVER", "GCM");

						}
						if (params.containsKey(getString(R.string.fcname))
								&& !params.containsKey(getString(R.string.rStandard))) {
							String text = params.get(getString(R.string.fcname));
							if (!text.equalsIgnoreCase("")) {
								commonUtils.debug("verified name success " + text);

								CommonUtils.editor.putString(
										"Verified_name", text);
								CommonUtils.editor.commit();

								sendBroadcast(new Intent(
										getString(R.string.ActionPbxBrandUpdate)));
							}

						} 
						
						else if (params.containsKey(getString(R.string.fDND))
								&& !params.containsKey(getString(R.string.rStandard))) {
							String text = params.get(getString(R.string.fDND));
							CommonUtils.editor.putBoolean(getString(R.string.chkIncoming),
									text.equalsIgnoreCase("N"));
							CommonUtils.editor.putString("val"
									+ getString(R.string.chkIncoming), text);
							commonUtils.log("SETTING VALUE FROM RESPONSE " + text,
									"SETTINGLIST");
							CommonUtils.editor.commit();
						}
					}

				}

				else if (method.equalsIgnoreCase(getString(R.string.MPAGE))
						&& requestType == 1) {

					commonUtils.log("GOT MPAGE RESPONSE FOR PBX"
							+ requestType, "PBXPAGE");
					String status = commonUtils.getValue(message,
							getString(R.string.MResCode));

					if (params.containsKey(getString(R.string.EVENT))
							&& params.containsKey(getString(R.string.fSilent))) {
						String event = params.get(getString(R.string.EVENT));

						if (status.equalsIgnoreCase(getString(R.string.Res_Ok))
								|| status.equalsIgnoreCase(getString(R.string.Res_NotFound))) {

							String Num = commonUtils.getValue(message,
									getString(R.string.rCell_number));

							String fid = commonUtils.getValue(message,
									getString(R.string.rUserid));

							String online = commonUtils
									.getValue(message, getString(R.string.rPresence));

							if (!fid.equalsIgnoreCase("")) {
								String nick = "";
								if (params.containsKey(getString(R.string.fNick))) {
									nick = params.get(getString(R.string.fNick));
								}
								String remoteName = commonUtils.getValue(message,
										getString(R.string.CName));
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("uid", commonUtils.getUserNumber());
								map.put("fid", fid);
								map.put("name", remoteName);
								map.put("cell", Num);
								map.put("nick", nick);
								if (params.containsKey(getString(R.string.fApprove))) {
									map.put("approve", "Y");
								} else {
									map.put("approve", "");
								}
								map.put("fav", "");
								map.put("config", "");
								ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
								list.add(map);

								if (!online.equalsIgnoreCase("0"))
									online = "1";
								CommonUtils.editor
										.putString(fid, online);
								CommonUtils.editor.commit();

								commonUtils
										.log("DRAREDEX VOIP EXTENSION DATA SAVING "
												+ fid + " : " + online,
												"EXTSTATUS");

								commonUtils.log("friends adding "
										+ map.toString(), "friends");
								commonUtils.insertFriends(list);
								sendBroadcast(new Intent(
										getString(R.string.updatepbxlist)));
							}

						}
					}

				} else if (method.equalsIgnoreCase(getString(R.string.MGETNUMBER))
						&& requestType == 1
						&& params.containsKey(getString(R.string.fSilent))) {
					commonUtils.log("data " + message, "CONTACT");

					if (commonUtils.getValue(message, getString(R.string.MResCode)).equalsIgnoreCase(getString(R.string.Res_Ok))) {
						commonUtils.log("got server response : " + message, "CONTACT");
						String index = commonUtils
								.getValue(message, getString(R.string.fNextIndex));
						String valueFeild = "data";
						ArrayList<HashMap<String, Object>> list = commonUtils.parseDataList(message, valueFeild);
						ArrayList<HashMap<String, String>> sqlList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> item = list.get(i);
							HashMap<String, String> strItem = new HashMap<String, String>();
							String cell = commonUtils.getMapValue(item,
									R.string.rNumber);
							strItem.put(getString(R.string.dbColName), "");
							strItem.put(getString(R.string.dbColCell), cell);
							strItem.put(getString(R.string.dbColSynched), "1");

							sqlList.add(strItem);

						}
						if (sqlList.size() > 0) {
							commonUtils.log("insert contcact data from server request", "SQL");
							commonUtils.insertContacts(sqlList);
						}

						if (!index.equalsIgnoreCase("")) {
							commonUtils.log("requesting next value " + index, "CONTACT");
							getNumberList(index);
						} else {
							postScheduledUploadContact();
						}
					}
				} else if (method.equalsIgnoreCase(getString(R.string.MCONTACTSYNC))
						&& requestType == 1
						&& params.containsKey(getString(R.string.fSilent))) {
					if (commonUtils.getValue(message, getString(R.string.MResCode)).equalsIgnoreCase(getString(R.string.Res_Ok))) {

						String start = params.get(getString(R.string.fStart));
						String limit = params.get(getString(R.string.flimit));
						int startInt = commonUtils.toInt(start);
						int limitInt = commonUtils.toInt(limit);
						commonUtils.log("got response " + message, "CONTACT");
						commonUtils.log("Updating contact list " + start + " : "
								+ (startInt + limitInt + 1), "CONTACT");
						commonUtils.markContactsSynced(startInt + "", (startInt + limitInt + 1) + "");
						String newFriends = commonUtils
								.getValue(message, getString(R.string.fNewFriends));
						if (commonUtils.toInt(newFriends) > 0) {
							scheduleExtensionUpdate();
						}

					}

				} else if (method.equalsIgnoreCase(getString(R.string.MGETEXTENSION))
						&& requestType == 1
						&& params.containsKey(getString(R.string.fSilent))) {
					commonUtils.log("GOT EXTENSION UPDATE GPLEXVOIP",
							"EXTSTATUS");
					commonUtils.log("got Update response res ok", "SQL");

					CommonUtils.editor.putString(getString(R.string.extlist),
							message);
					CommonUtils.editor.commit();

					String index = commonUtils.getValue(message,
							getString(R.string.fNextIndex));
					String valueFeild = "data";
					ArrayList<HashMap<String, Object>> list = commonUtils.parseDataList(message, valueFeild);
					ArrayList<HashMap<String, String>> sqlList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < list.size(); i++) {
						HashMap<String, Object> item = list.get(i);
						HashMap<String, String> strItem = new HashMap<String, String>();
						String remoteName = commonUtils.getMapValue(item,
								R.string.fcname);
						String cell = commonUtils.getMapValue(item,
								R.string.rCell_number);
						String fid = commonUtils.getMapValue(item,
								R.string.rUserid);
						String nick = commonUtils.getMapValue(item,
								R.string.rNick);
						String approved = commonUtils.getMapValue(item,
								R.string.rApproved);
						String online = commonUtils.getMapValue(item,
								R.string.rPresence);
						strItem.put("uid", commonUtils.getUserNumber());
						strItem.put("fid", fid);
						strItem.put("name", remoteName);
						strItem.put("cell", cell);
						strItem.put("nick", nick);
						strItem.put("approve", approved.equalsIgnoreCase("Y") ? "Y" : "");
						strItem.put("fav", "");
						strItem.put("config", "");
						if (!online.equalsIgnoreCase("0"))
							online = "1";
						CommonUtils.editor.putString(fid, online);

						commonUtils.log(
								"DRAREDEX VOIP 3074 EXTENSION DATA SAVING "
										+ fid + " : " + online,
								"EXTSTATUS");
						CommonUtils.editor.commit();
						sqlList.add(strItem);
					}

					if (sqlList.size() > 0) {
						commonUtils.log("insert friend request", "SQL");
						commonUtils.insertFriends(sqlList);
					}

					sendBroadcast(new Intent(getString(R.string.updatepbxlist)));

					if (!index.equalsIgnoreCase(""))
					 {
						commonUtils.log("requesting next value " + index,
								"SQL");
						getExtensionList(index);

					} else {
						extensionSyncPending = false;
					}

				}
			}

		} else {

			if (commonUtils.hasKey(
					message, getString(R.string.MMsgId))) {
				commonUtils.debug("push message received " + message);
			} else {
				commonUtils.debug("push message received " + message);
				Intent messageIntent = new Intent(
						getString(R.string.ACTION_GSLSERVERMESSAGE));
				messageIntent.putExtra(getString(R.string.GSLSERVERMESSAGE),
						message);
				sendBroadcast(messageIntent);
				checkForBackgroundProcessing(message);
			}
		}

	}

	private void scheduleExtensionUpdate() {
		postScheduledExtensionRefresh();
	}

	public void getExtensionList(String index) {
		HashMap<String, String> map = commonUtils.createExtensionListRequest(index, true);
		sendDataToServer(map, 1);
		commonUtils.log("sent extension data " + index, "SQL");
	}

	private void checkForBackgroundProcessing(String message) {
		if (commonUtils.hasKey(message, getString(R.string.METHOD))) {

			String method = commonUtils.getValue(message, getString(R.string.METHOD));

			if (method.equals(getString(R.string.METHOD_NOTIFY))) {
				String function = serverNotificationHandle(message);

				if (function.equals(getString(R.string.METHOD_LOGOUT))) {
					// logout broadcast here
					sendLogOutBroadCast();

				} else if (function.equalsIgnoreCase(getString(R.string.METHOD_SYNC))) {

					if (getResources().getInteger(R.integer.AppIdentity) == 1) {
						requestSettingData(0);
					}
				}  else if (function.equalsIgnoreCase(getString(R.string.METHOD_SPEEDSYNC))) {
					if (getResources().getInteger(R.integer.AppIdentity) == 1) {
						CommonUtils.editor.putBoolean(getString(R.string.DOSPEEDSYNC), true);
						CommonUtils.editor.commit();
						sendBroadcast(new Intent(
								getString(R.string.ActionSpeedDialSync)));
					}
				}
			}
		}

	}

	private void sendLogOutBroadCast() {
		Intent intent = new Intent(getString(R.string.ACTION_LOGOUT));
		sendBroadcast(intent);

		commonUtils.logout();
		commonUtils.clearUserData();
		getSavedValue();
		stopSelf();

	}

	public String serverNotificationHandle(String message) {
		String function = "";
		try {
			String jsonStr = commonUtils.getValue(message, "Data");
			String[] JsonArr = jsonStr.split(",");
			JSONObject jsonObj = new JSONObject();
			for (String string : JsonArr) {
				try {
					String[] params = string.split(":");
					jsonObj.put(params[0], params[1]);
				} catch (Exception e) {
				}
			}

			function = jsonObj.get(getString(R.string.EVENT)).toString();

			if (function.equalsIgnoreCase(getString(R.string.NotifyVm)) || function
					.equalsIgnoreCase(getString(R.string.NotifyMC)) || function
					.equalsIgnoreCase(getString(R.string.NotifyAn))) {
				commonUtils.saveNotification(jsonObj.toString());
			}

		} catch (Exception e) {
			function = "";
		}
		return function;

	}

	private boolean checkResponseDatas(String msg) {
		boolean status = true;
		if (msg.endsWith("~")) {

			Intent messageIntent = new Intent(
					getString(R.string.ACTION_GSLMESSAGE));
			messageIntent.putExtra(getString(R.string.GSLMESSAGE),
					msg);
			sendBroadcast(messageIntent);
			status = false;
		}
		return status;
	}

	private boolean checkResponseData(String msg) {
		// A message part ends with '~' after the part count, the part index
		// and the 4-digit request sequence number
		if (msg.endsWith("~")) {
			commonUtils.debug("got single message");
			String actualMsg = msg.substring(0, msg.length() - 1);
			String seqNumber = actualMsg.substring(actualMsg.length() - 4);
			String total = actualMsg.substring(actualMsg.length() - 6,
					actualMsg.length() - 5);
			String index = actualMsg.substring(actualMsg.length() - 5,
					actualMsg.length() - 4);
			actualMsg = actualMsg.substring(0, actualMsg.length() - 6);

			commonUtils.debug("Single : " + index + " :" + actualMsg);

			String responseMsg = commonUtils
					.decode(actualMsg);
			HashMap<String, String> params = getRequestedParameters(seqNumber);
			params.put("buffer" + index, responseMsg);

			commonUtils.debug("inserted buffer");
			int totalInt = Integer.parseInt(total);

			String fullMsg = "";
			try {
				for (int i = 1; i <= totalInt; i++) {
					if (params.containsKey("buffer" + i)) {
						commonUtils.debug(total + " : " + i);
						fullMsg += params.get("buffer" + i);
					} else {
						commonUtils.debug("not received " + total + " : "
								+ i);
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}
			params.put("buffer", fullMsg);
			return true;
		}
		commonUtils.debug("got full message");
		return true;

	}

	public boolean sendNativeRegMethod(int isPBXRES, String localIp) {
		if(getResources().getInteger(R.integer.AppIdentity) != 2)
		{
		String responseMsg = sendRegister(userName, authId, password, localIp,
				deviceId, simCountry, 0);

		commonUtils.log(
				"sent reg message at "
						+ Calendar.getInstance().getTime() + " isPBX = "
						+ isPBXRES + " and localip " + localIp,
				"REGDEBUG");
		}
		return true;
	}

	public void sendRegistrationRequest() {
		getSavedValue();
		updateIpAndImsi();

		if (callState == 0) {

			if (!userName.equalsIgnoreCase("") || !authId.equalsIgnoreCase("")
					|| !password.equalsIgnoreCase("")) {

				String bname = CommonUtils.preferences.getString("BNAME", "");
				if (brandCode.length() > 0 && !bname.equalsIgnoreCase("INVALID BRAND")) {

					long ctime = System.currentTimeMillis();
					long ltime = CommonUtils.preferences.getLong("updatereg", 0);
					commonUtils.log("ltime  " + ltime, "REGDEBUG");
					commonUtils.log("DIFF " + (ctime - ltime), "REGDEBUG");
					// call library function for registration
					if (getResources().getInteger(R.integer.AppIdentity) != 2) {
						if (ltime != 0
								&& (System.currentTimeMillis() - ltime) >= registrationTimeoutMs) {
							needsReregister = true;
							refreshCoreEngine();
						} else {
							commonUtils.log("Gui Making Registration Request ","REGDEBUG" );
							sendNativeRegMethod(0, localIp);
							needsReregister = false;
						}
					}

				}

			} else {
				commonUtils.log("can not send reg message,pin pass empty","REGDEBUG");
			}
		}
	}

	private void refreshCoreEngine() {
		commonUtils.log("refreshing core engine","REGDEBUG");
		RefreshTurboInfo();
		
	}

	public void sendUnRegistrationRequest(int listenerType) {

		updateIpAndImsi();

		if (listenerType == 0 || listenerType == 2) {
			if (networkConnected && registered) {
				sendNativeRegMethod(0, "U");
				registrationMessage = getString(R.string.not_registered);
				registered = false;
				commonUtils.debug("unregister sent standard");
			} else {
				commonUtils.debug("not connected or not registered");
			}
		}
	}

	public void settingChanged(boolean brandchanged) {

		getSavedValue();
		updateIpAndImsi();
		if (brandchanged) {
			commonUtils.debug("changing brand");
			if (registered) {
				sendUnRegistrationRequest(0);
			}

			sendBrandChangeRequest();
			brandChangePending = true;
		} else {

			commonUtils.debug("changing registration ");
			sendRegistrationRequest();

		}

	}

	private int sendBrandChangeRequest() {
		CommonUtils.editor.putString("TI", "0");
		CommonUtils.editor.putString("TP", "0");

		CommonUtils.editor.commit();
		if (brandCode.length() == 0) {
			CommonUtils.editor.putString("BNAME", "INVALID BRAND");
			CommonUtils.editor.putString("BIVR", "");
			CommonUtils.editor.putString(getString(R.string.user_name),"");
			CommonUtils.editor.putString(getString(R.string.auth_id),	"");
			CommonUtils.editor.putString(getString(R.string.password),"");
			CommonUtils.editor.commit();

			registrationMessage = getString(R.string.not_registered);
			registered = false;

			sendRegisterBroadcast();
			sendBrandBroadcast();
			getSavedValue();
			
		} else {
			initiateEngine();
		}
		return 1;
	}

	public String getLocalIpAddress() {

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}

				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	public int getInCallStream() {
		int selectStrem = AudioManager.STREAM_VOICE_CALL;
		if (android.os.Build.BRAND.equalsIgnoreCase("archos")
				&& android.os.Build.DEVICE.equalsIgnoreCase("g7a")) {
			commonUtils.debug("stream music");
			selectStrem = AudioManager.STREAM_MUSIC;
		} else {
			commonUtils.debug("stream voice");
		}
		return selectStrem;
	}

	public boolean canBluetooth() {
		boolean usingBlueTooth = false;
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				boolean found = false;
				for (BluetoothDevice device : bluetoothAdapter
						.getBondedDevices()) {
					BluetoothClass deviceClass = device.getBluetoothClass();
					if (deviceClass != null) {
						int k = deviceClass.getDeviceClass();
						if (k == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
								|| k == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
								|| k == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
								|| k == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
								|| k == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
								|| k == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) {
							found = true;
							break;
						}
					}
				}
				if (found && audioManager.isBluetoothScoAvailableOffCall()) {
					usingBlueTooth = true;
				} else {
					usingBlueTooth = false;
				}
			}
			Log.d("drareDexVoip", "Can I do BT ? " + usingBlueTooth);
			if (usingBlueTooth == false) {
				sendBluetoothBroadCast(false, false);
			}
		}
		return usingBlueTooth;
	}

	final void sendBluetoothBroadCast(boolean bluetoothStatus,
			boolean bluetoothSystemStatus) {
		commonUtils.debug("sending bluetooth broadcast");
		Intent intent = new Intent(getString(R.string.bluetoothaction));
		intent.putExtra("bluetooth", bluetoothStatus);
		intent.putExtra("bluetoothstatus", bluetoothSystemStatus);
		sendBroadcast(intent);
	}

	public void stopServiceIfInBAckground(int time) {
		Timer timer = new Timer();
		ServiceStopTask task = new ServiceStopTask(this);
		timer.schedule(task, time);
	}

	public void stopBackGroundService() {
		stopSelf();

	}

	public boolean isIncomingCallEnabled() {
		boolean retValue = false;
		String value = CommonUtils.preferences.getString("val"
				+ getString(R.string.chkIncoming), "");
		retValue = !value.equalsIgnoreCase("N");
		return retValue;
	}

	public void setBluetoothOn(boolean enable) {
		try {
			Log.d("drareDexVoip", "Ask for " + enable + " vs "
					+ audioManager.isBluetoothScoOn());
			if (enable != audioManager.isBluetoothScoOn()) {
				if (enable) {
					commonUtils.log("BT on >>>", "bluetooth");
					audioManager.setMode(AudioManager.MODE_NORMAL);
					speakerphoneOn = false;
					audioManager.setSpeakerphoneOn(speakerphoneOn);
					audioManager.setBluetoothScoOn(true);
					audioManager.startBluetoothSco();
					bluetoothScoOn = true;
				} else {
					Log.d("drareDexVoip", "BT off >>>");
					audioManager.setBluetoothScoOn(false);
					audioManager.stopBluetoothSco();
					bluetoothScoOn = false;
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					commonUtils.log("BT off >>>", "bluetooth");
				}
			}
		} catch (Exception e) {

		}
	}

	public void startIncomingRinger(String msg) {
		ringer = new RingerPlayer(this);
		String Num = commonUtils.getValue(msg, "CLI");
		String rtt = commonUtils.getValue(msg, "RTT");
		int rcount = defaultRingDuration;
		try {
			rcount = Integer.parseInt(rtt);
		} catch (NumberFormatException e) {

		}

		boolean isOnCall = ringer.isPlaying();
		if (isOnCall == false) {

			int result = audioManager.requestAudioFocus(audioFocusListener,
					AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.d("AudioFocus", "Ausio Focus Granted");
			}

			audioManager.setSpeakerphoneOn(true);

			ringer.play(Num);
			android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), android.hardware.SensorManager.SENSOR_DELAY_NORMAL);

			postScheduleRingerStop(rcount);
		}

	}

	public void postScheduleRingerStop(int val) {
		try {
			if (ringerStopTask != null) {
				ringerStopTask.cancel();
			}
			if (ringerStopTimer != null) {
				ringerStopTimer.cancel();
			}
		} catch (Exception e) {

		}

		ringerStopTimer = new Timer();
		ringerStopTask = new RingerStopTask(this);
		ringerStopTimer.schedule(ringerStopTask, val * 1000);
	}

	public void postScheduledRegister(int interval) {
		if (engineReady == true) {

			try {
				if (registerTask != null)
					registerTask.cancel();

				if (registerTimer != null)
					registerTimer.cancel();

			} catch (Exception e) {
				e.printStackTrace();
			}

			registerTask = new RegisterTask(this);
			registerTimer = new Timer();
			registerTimer.schedule(registerTask, interval * 1000);

			registerScheduled = true;

		}

		else {
			commonUtils.log("Engine Not Created post Schedule Registered","REGDEBUG");
		}
	}

	public boolean isCallRunning() {
		return DraredexVoip.callState == 1;
	}

	public void postScheduledNatPing(int interval) {
		if (engineReady == true) {
			Timer timer = new Timer();
			timer.schedule(new NatPingTask(this), interval * 1000);
			natPingScheduled = true;
		}
	}

	public void createLocalCOntact() {

		localContactsReady = false;

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(
				ContactsContract.Contacts.CONTENT_URI,
				null,
				ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'", null,
				"DISPLAY_NAME");

		ArrayList<HashMap<String, String>> sqlList = new ArrayList<HashMap<String, String>>();

		while (cursor.moveToNext()) {

			int NameIndex = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int IdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String Name = cursor.getString(NameIndex);
			String Id = cursor.getString(IdIndex);

			Cursor phone = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ Id, null, null);
			while (phone.moveToNext()) {
				int No = phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String number = phone.getString(No);
				number = commonUtils.formatNumber(number);
				if (number.length() > 9) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(getString(R.string.dbColName), Name);
					item.put(getString(R.string.dbColCell), number);
					item.put(getString(R.string.dbColSynched), "0");
					sqlList.add(item);
				}

			}
			phone.close();
		}
		cursor.close();
		commonUtils.insertContacts(sqlList);
		commonUtils.log("CREATE LOCAL CONTACT DONE", "DATABASE");
		syncContactList(0, 50);
	}

	public void syncContactList(int offset, int limit) {
		SQLiteDatabase mDb = openDatabase();
		String selectQuery = getString(R.string.dbColSynched) + "= '0'";
		Cursor c = mDb.query(getString(R.string.dbTabContact), null, null, null, null,
				null, " _id  LIMIT " + offset + "," + limit);
		int fCount = 0;
		String data = "";
		while (c.moveToNext()) {
			fCount++;
			int indexName = c.getColumnIndex(getString(R.string.dbColName));
			int indexNID = c.getColumnIndex(getString(R.string.dbColNID));
			int indexCell = c.getColumnIndex(getString(R.string.dbColCell));
			int indexSynched = c.getColumnIndex(getString(R.string.dbColSynched));
			int indexID = c.getColumnIndex(getString(R.string.dbColSQLID));
			String name = c.getString(indexName);
			String number = c.getString(indexCell);
			String synched = c.getString(indexSynched);
			int id = c.getInt(indexID);

			commonUtils.log("DEBUG " + number + " synched : " + synched + " : "
					+ id, "CONTACT");

			if (synched.equalsIgnoreCase("0")) {
				number = commonUtils.formatNumber(number);
				if (number.length() > 9) {
					if (!data.equalsIgnoreCase("")) {
						data += "|";
					}
					name = name.replace("'", "\\'").replace("\"", "\\\"").replace(":", "")
							.replace("|", "").replace("\\|", "");
					if (name.length() > 20) {
						name = name.substring(0, 21);
					}
					data += name + ":" + number;
				}
			}
		}
		c.close();

		commonUtils.log("data " + data, "DATABASEDEBUG");
		if (!data.equalsIgnoreCase("")) {
			HashMap<String, String> map = commonUtils.createContactSyncRequest(data,
					true, offset, limit);
			int tmp = sendDataToServer(map, 1);
			commonUtils.log("sent to server for sync limit : " + offset + " req : "
					+ tmp, "CONTACT");
		}

		if (fCount != 0) {
			commonUtils.log("synching again " + offset, "DATABASEDEBUG");
			syncContactList(offset + limit, limit);
		}

		closeDatabase();
	}

	public void postScheduledPBXNatPing(int interval) {
		commonUtils.log("post nat ping enter", "NATPING");
		if (engineReady == true && isValidPBX() && pbxInitDone) {
			commonUtils.log("post  nat ping check up done", "NATPING");
			new Timer().schedule(new PbxNatPingTask(this), interval * 1000);
			pbxNatPingScheduled = true;
		} else {
			
			commonUtils.log("Invalid engine "+engineReady , "NATPING");
			commonUtils.log("Is valid pbx "+isValidPBX() , "NATPING");
			commonUtils.log("Initpbx"+pbxInitDone , "NATPING");	
		}
	}

	public HashMap<String, String> getRequestedParameters(String MSEQ) {
		HashMap<String, String> data;
		try {
			data = requestMap.get(MSEQ);

		} catch (Exception e) {
			data = new HashMap<String, String>();
			data.put(getString(R.string.METHOD), getString(R.string.INVALIDMETHOD));
		}
		if (data == null) {
			data = new HashMap<String, String>();
			data.put(getString(R.string.METHOD), getString(R.string.INVALIDMETHOD));
		}
		return data;
	}

	public void doSendNatPing(int requestType) {
		commonUtils.log("sending nat ping", "NATPING");
		sendNatPing(requestType);
		natPingCount = 0;
	}

	public int sendDataToServer(HashMap<String, String> data) {
		return sendDataToServer(data, 0);
	}

	public int sendDataToServer(HashMap<String, String> data, int requestType) {
		int responceSeq = 0;
		if (requestSeq == 9999) {
			requestSeq = 1000;
		}
		responceSeq = requestSeq;
		requestSeq++;
		JSONObject userJSON = new JSONObject();
		try {
			Iterator<?> keys = data.entrySet().iterator();
			while (keys.hasNext()) {
				Map.Entry pairs = (Map.Entry) keys.next();
				String key = (String) pairs.getKey();
				String value = (String) pairs.getValue();
				if (!key.startsWith(".")) {
					userJSON.put(key, value);
				}
			}
			userJSON.put("SCeq", responceSeq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		checkAndRemovePostList();
		commonUtils.log("SENDDATA TO SERVER FUNCTIONS", "GUIDATADEBUG");
		requestMap.put(responceSeq + "", data);
		commonUtils.debug("gui message =" + userJSON.toString());
		if (networkConnected) {

			doCheckAndSendGuiData(userJSON, requestType);

		} else {
			commonUtils.log("ISCONNECTED FALSE", "GUIDATADEBUG");
		}
		return responceSeq;
	}

	public void doCheckAndSendGuiData(JSONObject msg, int requestType) {
		boolean proceed = false;
		commonUtils.log("DOCHECKANDDEBUG", "GUIDATADEBUG");
		if (requestType == 1) {
			if (pti.length() < 7) {
				commonUtils.log(
						"PTI LENGTH SMALL" + proceed, "GUIDATADEBUG");
			} else {
				proceed = true;
			}
		} else {
			if (requestType == 0) {
				if (ti.length() >= 7) {
					proceed = true;
				}
			} else {
				proceed = true;
			}
		}

		commonUtils.log("DOCHECKANDDEBUG valid" + proceed, "GUIDATADEBUG");
		if (proceed) {
			sendGUIMessage(
					requestType == 1 ? pbxUserName : userName, commonUtils.encode(msg.toString()),
					requestType);
			commonUtils.log("GUI DATA : " + requestType + " : "
					+ msg.toString(), "GUIDATA");
		}
	}

	private void checkAndRemovePostList() {
		try {
			if (requestMap.size() > 50) {
				// drop the oldest requests, keeping the 50 latest
				for (int i = requestMap.size(); i > 50; i--) {
					requestMap.remove(requestMap.keySet().iterator().next());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stopRinger() {
		// a ringer stopped early must not be stopped again by its timer in the middle of the call
		if (ringerStopTask != null)
			ringerStopTask.cancel();

		if (ringer != null) {

			if (ringer.isPlaying())
				ringer.stop();
			((android.hardware.SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);

			if (audioManager != null)
				audioManager.setSpeakerphoneOn(false);
		}

	}

	public void requestSettingData(int isPBXRES) {
		String userID = CommonUtils.preferences.getString(
				getString(R.string.user_name), "");
		String pin = CommonUtils.preferences.getString(
				getString(R.string.password), "");
		HashMap<String, String> item = new HashMap<String, String>();
		item.put(getString(R.string.METHOD), getString(R.string.MSetting));
		item.put(getString(R.string.MUSER), userID);
		item.put("Token", pin);
		sendDataToServer(item, isPBXRES);

	}

	public void startNatPing(int isPbx) {
		commonUtils.log("start nat ping" + isPbx, "NATPING");
		if (isPbx == 0) {
			if (natPingScheduled == false)
				postScheduledNatPing(20);
		} else {

			if (isPbx == 1) {
				if (pbxNatPingScheduled == false) {
					commonUtils.log("start pbx nat ping", "NATPING");
					postScheduledPBXNatPing(20);
				}
			}
		}

	}

	

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			float zAxis = event.values[2];

			if (lastFlipValue == 0) {
				lastFlipValue = zAxis;
			} else if (lastFlipValue * zAxis < 0) {
				// inside the flipping
				flipCount = flipCount + 1;
				if (flipCount == 10) {
					lastFlipValue = zAxis;
					flipCount = 0;

					if (zAxis > 0) {

					} else if (zAxis < 0) {
						deviceFlipped();
					}
				}

			} else if (flipCount > 0) {
				lastFlipValue = zAxis;
				flipCount = 0;
			}
		}
	}

	private void deviceFlipped() {
		commonUtils.log("Device flipped ", "SENSOR");
		if (callState == 1) {
			stopRinger();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	public boolean sendGCMPING(boolean delayNeeded) {
		return sendGCMPING(delayNeeded, "");
	}

	public int checkIfFullPBXAvailable() {

		String pbxPkg = "com.gtalkpbx";
		int availableCode = 0;
		if (isAppInstalled(pbxPkg) && getResources().getInteger(R.integer.AppIdentity) != 2)
			availableCode = getVersionCode(pbxPkg);

		return availableCode;

	}

	public int getVersionCode(String packagename) {
		int retValue = 0;

		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(packagename, 0);
			retValue = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return retValue;
	}

	public boolean isAppInstalled(String PackageName) {
		boolean installed = false;
		try {
			getPackageManager().getApplicationInfo(PackageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public boolean sendGCMPING(boolean delayNeeded, String PresenceStatus) {
		boolean requested = true;

		commonUtils.log("REQUESTED GCM PING " + PresenceStatus , "GCMPING");
		String sender = getGCMId();
		if (sender.equalsIgnoreCase("") == false) {
			if(commonUtils.isConnected() == true){
			networkConnected = true;
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(getString(R.string.METHOD), getString(R.string.MPing));
			data.put(getString(R.string.MUSER), delayNeeded == true ? pbxUserName
					: userName);
			data.put("PIN", delayNeeded == true ? pbxAuthId : authId);

			commonUtils.log("ISRUNNING " + isRunning(getApplicationContext()) , "GCMPING");
			commonUtils.log("CURRENT PAGE " + currentPage , "GCMPING");
			
			if (isRunning(getApplicationContext()) && currentPage == 2) {
				PresenceStatus = getString(R.string.PRESENSEPBX);
			} 
			
			data.put("Status", PresenceStatus);
			data.put(getString(R.string.MVersion), getString(R.string.app_version));
			commonUtils.log("REQUEST SENDDATA TO SERVER", "GUIDATADEBUG");
			sendDataToServer(data, delayNeeded == true ? 1 : 0);
			lastPingStatus = PresenceStatus;
			commonUtils.log("GCM PING SENT  " + PresenceStatus , "GCMPING");
			commonUtils.log("GCM PING SENT ", "drareDexAlarm");
			CommonUtils.editor.putLong(getString(R.string.LASTGCMPINGTIME),
					System.currentTimeMillis());
			CommonUtils.editor.commit();
			}else{
				
				CommonUtils.editor.putLong(getString(R.string.LASTGCMPINGTIME),
						0);
				CommonUtils.editor.commit();
				
			}
		} else {
			requested = false;
		}

		return requested;

	}

	public String getGCMId() {
		return CommonUtils.preferences
				.getString(getString(R.string.GCM_REG_ID), "");
	}

	public boolean sendGCMData() {
		boolean requested = true;
		String userName = CommonUtils.preferences.getString(
				getString(R.string.puser_name), "");
		String sender = getGCMId();

		if (sender.equalsIgnoreCase("") == false) {

			HashMap<String, String> data = new HashMap<String, String>();
			String id = commonUtils.getDeviceId();

			data.put(getString(R.string.METHOD), getString(R.string.MUpdate));
			data.put(getString(R.string.fPushId), sender);
			data.put(getString(R.string.MUSER), userName);
			data.put(getString(R.string.fdevice_id), id);
			data.put(getString(R.string.MVersion), getString(R.string.app_version));
			sendDataToServer(data, 1);
			commonUtils.log("GCM REGID SENT : " + sender, "GCM");
		} else {
			requested = false;
		}
		return requested;

	}

	private String getCertValue() {
		String certValue = null;
		PackageManager pm = getPackageManager();
		String packageName = getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;

		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		try {
			// SHA1 fingerprint of the signing certificate
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(c.getEncoded());

			certValue = byte2HexFormatted(publicKey);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}

		return certValue;
	}

	public static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1)
				h = "0" + h;
			if (l > 2)
				h = h.substring(l - 2, l);
			str.append(h.toUpperCase());
			if (i < (arr.length - 1))
				str.append(':');
		}
		return str.toString();
	}

	public boolean isValidPBX() {
		commonUtils.log("isPBXACTIVATED" + pbxActivated, "PBX");
		String pbxUserName = CommonUtils.preferences.getString(
				getString(R.string.puser_name), "");
		boolean validPBX = pbxActivated && !pbxUserName.equalsIgnoreCase("");
		if (validPBX) {
			String page = CommonUtils.preferences.getString("PBX_PAGE", "Y");
			commonUtils.log("valid pbx " + page, "PBX");
			validPBX = false;

			if (page.equalsIgnoreCase("Y") || getResources().getInteger(R.integer.AppIdentity) == 2)
				validPBX = true;

		}
		return validPBX;
	}

	public native static boolean InitCoreEngine(DraredexVoip gtlkvoipservice,
			String TRI1, String TRI2, String TI, String TP, String PTI,
			String PTP, String initPin, String busename, String burlname,
			String bivrname, int turboIp, String ts_ts, String schVer,
			int lastRegStat, final int masterip_index, String srcCertValue,
			int tunnel,String app_id,String manu,String vr,String sdk,String key);

	public native static boolean sendBye(String userName, String Callid,
			int isPBX);

	public native static boolean sendAnswer(String userName, String Callid,
			String localIp, int isPBX);

	public native static String sendInvite(String called, String userName,
			String pin, String password, String permNumber,
			String internationalNumber, String localIP, String gslproxy,
			String countryCode, int isPBX);

	public native static String sendRegister(String userName, String pin,
			String password, String local, String networkOperator,
			String countryCode, int isPBX);

	public native static boolean sendRinging(String userName, String Callid,
			String localIp, String remoteLocalIp, int remoteLocalPort,
			int remoteLocalRtpPort, String en, String rtpIp, int rtpPort,
			int isPBX);

	public native static boolean getBalance(String pin, int isPBX);

	public native static void ReleaseCoreEngine();

	public native static boolean sendDTMF(String userName, String id,
			int dtmfValue, int isPBX);

	public native static boolean sendGUIMessage(String userName, String message,
			int isPBX);

	public native static boolean setMicMute(int mute);

	public native static void setMicVol(int lvl);

	public native static boolean getMicMute();

	public native static void RefreshTurboInfo();

	public native static void setSpkVol(int lvl);

	public void setMicVolume(int level) {
		CommonUtils.editor.putInt("storedmic", micVolume);
		CommonUtils.editor.commit();
		setMicVol(level);
	}

	public void setVolume(int level) {

		CommonUtils.editor.putInt("storedspeaker", speakerVolume);
		CommonUtils.editor.commit();

		setSpkVol(level);

	}

	public static native int SendTEXTData(String ID, String Txt,
			int callStatus);

	public static native boolean SyncCallId(String ID, String Txt,
			int sendIdbck);

	public static native int sendNatPing(int service);

}
