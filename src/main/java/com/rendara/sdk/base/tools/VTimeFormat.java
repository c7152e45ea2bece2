/*
 * Loads date and time pattern sets from an asset, one JSON object per line, and keeps one as the
 * current format. init fills the static formatList once, then restores the saved choice through
 * setDefault, which matches either the device locale or a pattern the user picked and records the
 * choice in VParams. init must run before setDefault, getCurrent or getFulls, and VParams must be
 * initialised first.
 */
package com.rendara.sdk.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间格式
 */
public class VTimeFormat {
	public final String langStr;
	public final String full;       // yyyy-MM-dd HH:mm:ss
	public final String date;       // yyyy-MM-dd
	public final String time;       // HH:mm:ss
	public final String lessSecond; //yyyy-MM-dd HH:mm
	public final String lessYearSecond; //MM-dd HH:mm
	public final String timeLessSecond; //HH:mm
	
	/**
	 * Same key as VParams.TIME_FORMAT_CURRENT; its _tagstring suffix makes VParams store it as a
	 * string, holding the chosen full pattern or an empty string for automatic.
	 */
	private static final String TIME_FORMAT_CURRENT = "time_format_current_tagstring";
	private boolean valid = true;
	private static boolean initialized;
	public static final ArrayList<VTimeFormat> formatList = new ArrayList<>();
	private static VTimeFormat current;
	
	public VTimeFormat(String jsonStr) {
		JSONObject jo = null;
		try {
			jo = new JSONObject(jsonStr);
		} catch (JSONException e) {
			// An unparseable line becomes a format with all fields empty, marked invalid, which
			// init then skips.
			valid = false;
			jo = new JSONObject();
		}
		langStr = jo.optString("langStr");
		full = jo.optString("full");
		date = jo.optString("date");
		time = jo.optString("time");
		lessSecond = jo.optString("less_second");
		lessYearSecond = jo.optString("less_year_second");
		timeLessSecond = jo.optString("less_second_time");
	}
	
	public static void init(Context ctx) {
		if(initialized) {
			return;
		}
		initialized = true;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open("ddp_sdk_base/ddp_sdk_time_format")));
			String line = null;
			while((line = reader.readLine()) != null) {
				VTimeFormat fmt = new VTimeFormat(line);
				if(fmt.valid) {
					formatList.add(fmt);
				}
			}
		} catch (IOException e) {
			VLog.e("VTimeFormat.init", e);
		}finally {
			IoUtils.closeSilently(reader);
		}
		
		// This en_US entry is added without a validity check, so formatList holds at least one
		// entry after init, which the fallback to index 0 in setDefault relies on.
		if(formatList.isEmpty()) {
			formatList.add(new VTimeFormat("{\"langStr\"=\"en_US\", \"full\"=\"M/d/yyyy h:mm:ss a\", \"date\"=\"M/d/yyyy\", \"time\"=\"h:mm:ss a\", \"less_second\"=\"M/d/yyyy h:mm a\", \"less_year_second\"=\"M/d h:mm a\", \"less_second_time\"=\"h:mm a\"}"));
		}
		
		String userFull = (String) VParams.getParam(TIME_FORMAT_CURRENT, "");
		setDefault(userFull);
	}
	
	public static VTimeFormat getCurrent() {
		return current;
	}

	/**
	 * 设置默认格式
	 * @param userFull null or empty, 自动获取
	 * @return 设置成功返回true，否则返回false
	 */
	public static boolean setDefault(String userFull) {
		if(TextUtils.isEmpty(userFull)) {
			Locale locale = Locale.getDefault();
			String langStr = locale.getLanguage() + "_" + locale.getCountry();
			for(VTimeFormat fmt : formatList) {
				// Matches on the end of language_country, e.g. a device locale en_US matches an
				// entry whose langStr is en_US; the stored choice is cleared so the next init
				// picks by locale again.
				if(langStr.endsWith(fmt.langStr)) {
					current = fmt;
					VParams.putParam(TIME_FORMAT_CURRENT, "");
					VLog.i("VTimeFormat.setDefault()", "set auto success");
					return true;
				}
			}
				
		}else {
			for(VTimeFormat fmt : formatList) {
				if(userFull.endsWith(fmt.full)) {
					current = fmt;
					VParams.putParam(TIME_FORMAT_CURRENT, fmt.full);
					VLog.i("VTimeFormat.setDefault()", "set manual success");
					return true;
				}
			}
		}
		// With no match an earlier current is kept, and only the first call falls back to the
		// first entry.
		if(current == null) {
			current = formatList.get(0);
		}
		
		VLog.i("VTimeFormat.setDefault()", userFull + " set fail");
		return false;
	}
	
	/**
	 * 获取全部时间排序，升序
	 */
	public static ArrayList<String> getFulls() {
		// The set drops duplicate full patterns before the ascending sort.
		HashSet<String> set = new HashSet<String>();
		for(VTimeFormat fmt : formatList) {
			set.add(fmt.full);
		}
		
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(set);
		VSortUtils.sort(list, true);
		
		return list;
	}

	/**
	 * 获取用户设置的时间格式
	 * @return 若用户手动设置了时间格式，则显示该值，若将其删除或者没有进行设置，则显示“”
	 */
	public static String getUserFull() {
		return (String) VParams.getParam(TIME_FORMAT_CURRENT, "");
	}

}
