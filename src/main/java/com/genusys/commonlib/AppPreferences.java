package com.genusys.commonlib;

import android.content.SharedPreferences;

/**
 * The app's one shared preferences store and its editor, opened by CommonUtils.
 */
public class AppPreferences {
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
}
