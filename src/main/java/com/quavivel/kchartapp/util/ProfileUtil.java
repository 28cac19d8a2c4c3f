/*
 * Stores small per-install flags in two private SharedPreferences files through
 * KChartMain.getInstance(). The "prof" file holds whether the rules were accepted. The "category"
 * file keys every value by category number plus a suffix: ":vote" for the last vote date, and
 * ":select", ":selectrank" and ":selectTitle" for the chosen entry. Each write is committed
 * synchronously. canCategoryVote compares the stored vote date with CommonUtil.now(), so
 * setCategoryData must be given a date in that same text form.
 */
package com.quavivel.kchartapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quavivel.kchartapp.KChartMain;

public class ProfileUtil {
	public static final String TAG = "KChart";
	public static boolean isUseAD = false;
	public static boolean isAndroidMarket = false;

	public static boolean isRuleOK() {
		return KChartMain.getInstance().getSharedPreferences("prof", Context.MODE_PRIVATE)
				.getBoolean("RuleOK", false);
	}

	/**
	 * Nothing in these methods clears this flag again.
	 */
	public static void setRuleOK() {
		SharedPreferences prefs = KChartMain.getInstance().getSharedPreferences("prof", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("RuleOK", true);
		editor.commit();
	}

	public static void setCategoryData(int categoryno, String dateYYMMDD) {
		SharedPreferences prefs = KChartMain.getInstance().getSharedPreferences("category", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(categoryno + ":vote", dateYYMMDD);
		editor.commit();
	}

	public static String getCategoryData(int categoryno) {
		SharedPreferences pref = KChartMain.getInstance().getSharedPreferences("category", Context.MODE_PRIVATE);
		String date_str = pref.getString(categoryno + ":vote", "");
		return date_str;
	}

	/**
	 * For example, if the stored text equals today's now() text, this returns false. An empty or
	 * older date returns true.
	 */
	public static boolean canCategoryVote(int categoryno) {
		if (CommonUtil.now().equals(getCategoryData(categoryno)))
			return false;
		return true;
	}
	
	public static boolean isCategoryDataCheck(int categoryno, int id) {
		SharedPreferences pref = null;
		try {
			pref = KChartMain.getInstance().getSharedPreferences("category", Context.MODE_PRIVATE);
		} catch (Exception e) {
			pref = null;
		}
		// -1 means nothing is selected, so an id of -1 also matches an unset category.
		int ret_id = pref.getInt(categoryno + ":select", -1);
		if (id == ret_id) {
			return true;
		} else {
			return false;
		}
	}
	
	public static int getCategoryDataId(int categoryno) {
		SharedPreferences pref = null;
		try {
			pref = KChartMain.getInstance().getSharedPreferences("category", Context.MODE_PRIVATE);
		} catch (Exception e) {
			pref = null;
		}
		int ret_id = pref.getInt(categoryno + ":select", -1);
		return ret_id;
	}
	
	public static int getCategoryDataRank(int categoryno) {
		SharedPreferences pref = null;
		try {
			pref = KChartMain.getInstance().getSharedPreferences("category", Context.MODE_PRIVATE);
		} catch (Exception e) {
			pref = null;
		}
		int ret_id = pref.getInt(categoryno + ":selectrank", -1);
		return ret_id;
	}
	
	public static String getCategoryDataTitle(int categoryno) {
		SharedPreferences pref = null;
		try {
			pref = KChartMain.getInstance().getSharedPreferences("category", Context.MODE_PRIVATE);
		} catch (Exception e) {
			pref = null;
		}
		String ret = pref.getString(categoryno + ":selectTitle", "");
		return ret;
	}
	
	/**
	 * Clearing writes the same -1, -1 and "" that the getters return by default, so a cleared
	 * category and a never-set one read the same.
	 */
	public static void setCategoryDataCheck(boolean select, int categoryno, int id, int rank, String title) {
		SharedPreferences prefs = null;
		Editor editor = null;
		try {
			prefs = KChartMain.getInstance().getSharedPreferences("category", Context.MODE_PRIVATE);
			editor = prefs.edit();
		} catch (Exception e) {
			editor = null;
		}
		if (select) {
			editor.putInt(categoryno + ":select", id);
			editor.putInt(categoryno + ":selectrank", rank);
			editor.putString(categoryno + ":selectTitle", title);
		} else {
			editor.putInt(categoryno + ":select", -1);
			editor.putInt(categoryno + ":selectrank", -1);
			editor.putString(categoryno + ":selectTitle", "");
		}
		editor.commit();
	}
}
