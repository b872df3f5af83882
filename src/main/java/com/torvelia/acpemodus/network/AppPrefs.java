/*
 * Static helpers over Prefs for the last check time, the selected category id and per-post like
 * flags. A like is stored under "like" followed by the post id.
 */
package com.torvelia.acpemodus.network;

import android.content.Context;

import lib.common.core.util.Prefs;

public class AppPrefs {

	public static void saveCheckTime(Context activity, long time) {
		Prefs.put("time_check", time, activity);
	}

	private static final String TYPE_CAT_ID = "TYPE_CAT_ID";

	/**
	 * When nothing has been saved, the key name itself is returned as the id.
	 */
	public static String getCategoryId(Context activity) {
		return Prefs.getString(TYPE_CAT_ID, activity, TYPE_CAT_ID);
	}

	public static void saveCategoryId(Context activity, String id) {
		Prefs.put(TYPE_CAT_ID, id, activity);
	}

	public static void saveLike(String pid, Context activity, boolean status) {
		Prefs.put("like" + pid, status, activity);
	}

	public static boolean isLiked(String pid, Context activity) {
		return Prefs.getBoolean("like" + pid, activity, false);
	}

}
