/*
 * Static helpers used across the app: null and emptiness checks, validation of emails, passwords,
 * nicknames and links, date parsing and formatting, price text, package version lookup, MD5 hex
 * digests, JSON and file conversion, keyboard and focus control, dp-to-pixel conversion and button
 * and dialog state. timer_once and FlickTimerTask work together: a background Timer fires once and
 * the task posts the caller's Runnable to the Activity's UI thread. Several helpers reach the
 * running app through KChartMain.getInstance(), so that instance must exist before they are
 * called.
 */
package com.quavivel.kchartapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;

import com.quavivel.kchartapp.KChartApplication;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.ui.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonUtil {

	/**
	 * Runs on the Timer's background thread and only forwards the Runnable to the Activity's UI
	 * thread, so the Runnable may touch views.
	 */
	public static class FlickTimerTask extends TimerTask {
		private Activity _activity;
		private Runnable _runnable;
		public View _view;
		
		public FlickTimerTask(Runnable runnable, Activity act) {
			_runnable = runnable;
			_activity = act;
		}

		@Override
		public void run() {
			_activity.runOnUiThread(_runnable);
		}
	}

	/**
	 * Each call creates its own Timer. For example, timer_once(r, 500, act) runs r once on the UI
	 * thread about 500 ms later. The subclass cancels that Timer after the first run.
	 */
	public static void timer_once(Runnable runnable, int millisecond, Activity act) {
		final Timer timer = new Timer();
		FlickTimerTask timer_task = new FlickTimerTask(runnable, act) {
			@Override
			public void run() {
				super.run();
				// The timer fires once, so its thread ends after this run.
				timer.cancel();
			}
		};
		timer.schedule(timer_task, millisecond);
	}

	/**
	 * Returns the platform's Settings.Secure ANDROID_ID string for this device and user.
	 */
	public static String getIdentifier(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * True only for non-null text with at least one non-whitespace character, so "  " gives false.
	 */
	public static boolean isAnyString(String string) {
		return (string != null && (!"".equals(string.trim())));
	}
	
	/**
	 * Also treats the literal texts "null" and "NaN" as empty. Unlike isAnyString, whitespace-only
	 * text such as " " counts as present here.
	 */
	public static boolean checkNull(String check) {
		if (check == null || "".equals(check) || "null".equals(check)
				|| "NaN".equals(check))
			return true;
		return false;

	}

	public static boolean isNull(Object check) {
		return check == null ? true : false;
	}

	/**
	 * Zero is the "empty" value for numbers, so a real 0 cannot be told apart from unset.
	 */
	public static boolean checkNull(int check) {
		return (check==0)?true:false;
	}
	
	/**
	 * The comparison is true for 0.0f and -0.0f and false for NaN.
	 */
	public static boolean checkNull(float check) {
		return (check==0)?true:false;
	}
	
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Tries the pattern with milliseconds first, then the one without. For example,
	 * "...T10:00:00.000+0900" matches the first and "...T10:00:00+0900" falls through to the
	 * second. Z reads the offset, so the result does not depend on the device time zone. Null
	 * input or text that fits neither pattern returns null.
	 */
	public static Timestamp getTimeStamp(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		try {
			Date date = sdf.parse(str);
			Timestamp timestamp = new Timestamp(date.getTime());
			return timestamp;
		} catch (Exception e) {
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			try {
				Date date = sdf.parse(str);
				Timestamp timestamp = new Timestamp(date.getTime());
				return timestamp;
			} catch (Exception ee) {
				return null;
			}
		}
	}

	/**
	 * Always formats in the Asia/Tokyo zone, whatever the device zone is. A null stamp gives "".
	 */
	public static String getStamp2String(Timestamp stamp) {
		if (stamp == null)
			return "";
		SimpleDateFormat local_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		local_format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return local_format.format(stamp);
	}
	
	public static String getStamp2YMDString(Timestamp stamp) {
		if (stamp == null)
			return "";
		// Month is not zero-padded but day is, and the zone is fixed as above.
		SimpleDateFormat local_format = new SimpleDateFormat("yyyy年M月dd日");
		local_format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return local_format.format(stamp);
	}

	//input kakaku
	public static String getPrice(double double_price) {
		// Rounds to a whole number with grouping separators from the default locale. For example,
		// 12345.6 becomes "12,346" before the suffix is added. The digits are used as a format
		// string, which holds no '%' and so passes through unchanged.
		DecimalFormat price_format = new DecimalFormat("#,##0");
		String price_string = price_format.format(double_price);
		String price_return = String.format(price_string + "円（税込）");
		return price_return;
	}

	/**
	 * Today's date in the device's default zone. canCategoryVote compares stored vote dates
	 * against this exact text.
	 */
	public static String now() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime());
	}
	
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd";

	public static String getCanonicalPath(String path) {
		if (!path.startsWith("http"))
			return "file://" + path;
		return path;
	}

	public static boolean isValidLink(String link) {
		URLUtil util = new URLUtil();
		return link.equals("http://") ? false : util.isNetworkUrl(link);
	}
	
	private static String[] youtube_startUrl = new String[]{
		"http://youtube.com",
	 	"http://www.youtube.com",
	 	"http://youtu.be",
	 	"http://m.youtube.com"
	 };
	
	public static boolean isYoutubeValid(String url) {
		URLUtil util = new URLUtil();
		if (util.isValidUrl(url)) {
			for (String u : youtube_startUrl) {
				if (url.startsWith(u)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Empty, "null" and "NaN" text is rejected before the platform email pattern runs. A null
	 * target throws.
	 */
	public static boolean isValidEmail(CharSequence target) {
		if (checkNull(target.toString())) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Valid only for exactly 6 ASCII letters and digits with at least one of each. "abc123"
	 * passes; "abcdef", "123456" and "abc12!" fail.
	 */
	public static boolean isValidPwd(String password) {
		boolean isValid = false;
		if(!checkNull(password))
		{
			boolean isAlpha_and_Number = password.matches("[a-zA-Z0-9]*");
			boolean isAlpha = password.matches("[a-zA-Z]*");
			boolean isNumber = password.matches("[0-9]*");
			if(isAlpha_and_Number && !isAlpha && !isNumber && password.length() == 6)
			{
				isValid = true;
			}
		}
		return isValid;
	}
	
	public static boolean isValidNick(String nick)
	{
		// Length is counted in UTF-16 units, 3 to 15 inclusive, and the text "null" is rejected.
		return (!checkNull(nick) && nick.length()<=15 && nick.length()>=3)?true:false;
	}
	
	/**
	 * Looks up the package named after KChartApplication's Java package, so that name must equal
	 * the app's package name. Any failure returns 1.
	 */
	public static int getVersion(Context context) {
		int versionCode = 1;
		try {
			PackageManager packegeManager = context.getPackageManager();
			PackageInfo packageInfo = packegeManager.getPackageInfo(
					KChartApplication.class.getPackage().getName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			// nop
		}
		return versionCode;
	}

	/**
	 * Any failure returns "1.0".
	 */
	public static String getVersionName(Context context) {
		String versionName = "1.0";
		try {
			PackageManager packegeManager = context.getPackageManager();
			PackageInfo packageInfo = packegeManager.getPackageInfo(
					KChartApplication.class
							.getPackage().getName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			// nop
		}
		return versionName;
	}

	/**
	 * Each byte plus 0x100 gives three hex digits, and substring(1) keeps the last two with the
	 * leading zero. For example, byte 0x0a becomes "10a", which becomes "0a". The result is 32
	 * lowercase hex characters. getBytes uses the default charset.
	 */
	public static String getMD5String(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] byteData = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws JSONException if any element cannot be read as an int.
	 */
	public static int[] getIntArrayFromJson(JSONArray jsonArray)
			throws JSONException {
		int[] result = new int[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			result[i] = jsonArray.getInt(i);
		}
		return result;
	}
	
	/**
	 * DateFormat.parse reads only a leading "yyyy-MM-dd", so trailing text is ignored. Unparseable
	 * input gives "".
	 */
	public static String changeDateFormat(String textdate) {
		String result = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(textdate);
			SimpleDateFormat format_changed = new SimpleDateFormat("yyyy年 M月 d日");
			result = format_changed.format(date);
		} catch (ParseException ex) {
			
		}
		return result;
	}
	
	/**
	 * Copies the file at path into one fixed-name cache file, so each call overwrites the previous
	 * copy. Returns its file Uri, or null if either file cannot be opened.
	 */
	public static Uri getTempFileUri(String path)
	{
		Uri mImageCaptureUri = null;
		try {
			File src = new FileCache(KChartMain
					.getInstance()).getFile("bmw_sales_image");
			FileInputStream fsrc = new FileInputStream(path);
			FileOutputStream fdst = new FileOutputStream(src);
			Utils.CopyStream(fsrc, fdst);
			mImageCaptureUri = Uri.fromFile(src);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return mImageCaptureUri;
	}
	
	public static void changeFocusView(View currentView, View requestView)
	{
		currentView.clearFocus();
		requestView.requestFocus();
	}
	
	/**
	 * Uses the view's window token, so v must be attached to a window. Clearing focus afterwards
	 * keeps the field from reopening the keyboard.
	 */
	public static void hideKeyBoard(View v)
	{
		InputMethodManager imm = (InputMethodManager)KChartMain.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		v.clearFocus();
	}
	
	/**
	 * Focus goes to v first so the keyboard targets it. toggleSoftInput hides the keyboard if it
	 * is already visible.
	 */
	public static void openKeyBoard(View v)
	{
		InputMethodManager imm = (InputMethodManager)KChartMain.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		v.requestFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static int toPixels(int inDp) {
		// The cast truncates. For example, at density 1.5 an input of 1.3f gives 1.95, which
		// becomes 1.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDp, KChartMain.getInstance().getResources().getDisplayMetrics());
	}
	
	public static int toPixels(float inDp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDp, KChartMain.getInstance().getResources().getDisplayMetrics());
	}
	
	public static void setEnabled(Button button, boolean enabled)
	{
		button.setEnabled(enabled);
		// A fill-after AlphaAnimation from a value to the same value keeps the button drawn at
		// that alpha: 0.3 dims it when disabled and 1.0 restores it.
		float fAlpha = 1.0f;
		if (enabled) {
			fAlpha = 1.0f;
		} else {
			fAlpha = 0.3f;
		}
		AlphaAnimation alphaup = new AlphaAnimation(fAlpha, fAlpha);
		alphaup.setFillAfter(true);
		button.startAnimation(alphaup);
	}
	
	public static void showNetworkErrorDialog(String json_string) {
		KChartMain main = KChartMain.getInstance();
		// Dismisses the dialog KChartMain holds, if it is showing, before the new one opens.
		if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing())
			main.dlg.dismiss();
		CustomDialog dlg = new CustomDialog(main, main.getResources().getString(R.string.general_network_error), "閉じる");
		dlg.show();
	}
}
