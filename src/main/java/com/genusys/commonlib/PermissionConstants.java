package com.genusys.commonlib;

import android.Manifest;

/**
 * The runtime permissions the dialer asks for, and the request code it asks with.
 */
public class PermissionConstants {
	public static final String[] permissions = { Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE };
	public static final int requestCode = 101;
}
