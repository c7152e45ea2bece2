/*
 * Stores typed values in one private SharedPreferences file, picking the getter or setter from the
 * suffix at the end of each key, so a key carries its value's type. init must run before getParam
 * or putParam, since both read the static prefs that only init assigns.
 */
package com.rendara.sdk.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendara.sdk.base.DDPSDK;

import java.util.Set;

public class VParams {
	private static SharedPreferences prefs;
	public static final String TIME_FORMAT_CURRENT = "time_format_current_tagstring";
	
	/**
	 * Double-checked locking on the class: the unlocked test skips the lock once prefs exists, and
	 * the locked test stops two racing callers from both creating it.
	 */
	public static void init() {
		if (prefs != null) {
			return;
		}
		Context context = DDPSDK.getAppContext();
		synchronized (VParams.class) {
			if (prefs == null) {
				prefs = context.getSharedPreferences(context.getPackageName() + "_ddp_sdk_base", Context.MODE_PRIVATE);
			}
		}
		
	}
	
	/**
	 * def must have the type the suffix names, e.g. an Integer for a key ending in _tagint, or the
	 * cast throws ClassCastException; a key with no known suffix just gets def back.
	 */
	public static Object getParam(String key, Object def) {
		if (key.endsWith("_tagboolean")) {
			return prefs.getBoolean(key, (Boolean) def);
		}
		if (key.endsWith("_tagint")) {
			return prefs.getInt(key, (Integer) def);
		}
		if (key.endsWith("_taglong")) {
			return prefs.getLong(key, (Long) def);
		}
		if (key.endsWith("_tagstring")) {
			return prefs.getString(key, (String) def);
		}
		if (key.endsWith("_tagfloat")) {
			return prefs.getFloat(key, (Float) def);
		}
		if (key.endsWith("_tagset")) {
			return prefs.getStringSet(key, (Set<String>) def);
		}
		return def;
	}
	
	public static void putParam(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		
		if (key.endsWith("_tagboolean")) {
			editor.putBoolean(key, (Boolean) value);
		} else if (key.endsWith("_tagint")) {
			editor.putInt(key, (Integer) value);
		} else if (key.endsWith("_taglong")) {
			editor.putLong(key, (Long) value);
		} else if (key.endsWith("_tagstring")) {
			editor.putString(key, (String) value);
		} else if (key.endsWith("_tagfloat")) {
			editor.putFloat(key, (Float) value);
		} else if (key.endsWith("_tagset")) {
			editor.putStringSet(key, (Set<String>) value);
		}
		
		editor.apply();
	}
	
	public static String getDataInt() {
		return "_tagint";
	}
	
	public static String getDataString() {
		return "_tagstring";
	}

}
