/*
 * Static helpers that the game calls for app version, language, advertising ID, store rating,
 * support e-mail, quitting and screen-cutout detection. init must run first: it stores the
 * activity that the other methods use, computes the language code and starts an asynchronous
 * advertising ID lookup whose result later fills sAdid. quitGame instead uses the activity given
 * to initQuitActivity, which is set separately. Cutout detection runs at most once, and its result
 * is cached in static flags.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.game.mobiler.internal.AdidHelper;
import com.game.mobiler.internal.AdidRetrievedObserver;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Locale;

public class MobilerLuaHelper {
	private static Activity _activity;
	private static String _userId;
	private static int _onVideoAdPlayedHandler;
	private static boolean _isCutout;
	private static boolean _isInitCutout;
	/**
	 * Stays "" until the lookup started in init reports a valid ID, so getAdid returns "" before
	 * then or after a failed lookup.
	 */
	private static String sAdid = "";
	/**
	 * Null until init runs.
	 */
	private static String localLanguage;

	private static boolean isValidUserId() {
		return _userId != null && !"".equals(_userId);
	}

	private static Activity _quitActivity;

	public static void initQuitActivity(Activity activity) {
		_quitActivity = activity;
	}

	public static void init(Activity activity) {
		_activity = activity;
		// For Chinese locales the country is appended, so zh with CN gives "zh_CN", while en with
		// US gives just "en"; this keeps Chinese variants apart.
		Locale locale = activity.getResources().getConfiguration().locale;
		localLanguage = locale.getLanguage();
		if (localLanguage.equalsIgnoreCase("zh")) {
			localLanguage = localLanguage + "_" + locale.getCountry();
		}
		// The callback may run later on the helper's worker thread; until then getAdid returns the
		// initial value.
		AdidHelper.getInstance().retrieveAdid(new AdidRetrievedObserver() {
			@Override
			public void onAdidRetrieved(String adid, boolean isValid) {
				if (isValid) {
					sAdid = adid;
				}
			}
		}, activity.getApplicationContext());
	}

	public static void rate() {
		try {
			// Any Throwable, including one from a null _activity before init, is caught and
			// printed, so rate never throws to its caller.
			String packageName = _activity.getApplicationContext().getApplicationInfo().packageName;
			RateHelper.rate(packageName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getAppVersion() {
		String version = "";
		try {
			Context ctx = _activity.getApplicationContext();
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static void quitGame() {
		// finish closes the activity, then System.exit ends the whole process.
		_quitActivity.finish();
		System.exit(0);
	}

	/**
	 * Opens an e-mail chooser prefilled with device, version and player details. It returns
	 * silently before init, and a failed package lookup propagates to the caller. Empty userId,
	 * playerName or userServerId values are left out. b adds a "d" marker to the version:
	 * versionName 1.2 with appvercode 45 gives "1.2d_45" when b is true and "1.2_45" otherwise.
	 */
	public static void showContact(String userId, boolean b, String userServerId, int appvercode, int minversion,
			String playerName, int isVip) throws PackageManager.NameNotFoundException {
		if (_activity == null) {
			return;
		}
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		Context context = _activity.getApplicationContext();
		PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

		StringBuilder message = new StringBuilder();
		message.append("Device model: ").append(Build.MODEL)
				.append(", Firmware version: ").append(Build.VERSION.RELEASE);
		message.append(", App version: ").append(b ? (pinfo.versionName + "d_" +
				appvercode) : (pinfo.versionName + "_" + appvercode));

		if (!"".equals(userId)) {
			message.append(", userId:").append(userId);
		}

		if (!"".equals(playerName)) {
			message.append(", userName:").append(playerName);
		}

		if (!"".equals(userServerId)) {
			message.append(", serverId:").append(userServerId);
		}

		message.append(",\n");

		emailIntent.setType("plain/text");
		// Players on an older app version who are not VIP go to the regular address, everyone else to the VIP one.
		if (appvercode < minversion && isVip == 0) {
			// For example, appvercode 40 with minversion 45 and isVip 0 lands here; the same
			// version with isVip 1, or any appvercode of 45 or more, takes the else branch.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "help@game.example" });
		} else {
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "priority@game.example" });
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dungeon has encountered a problem.");
		emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
		// The chooser lets the player pick a mail app; the wrapper below starts it.
		safedk_Activity_startActivity(_activity,
				Intent.createChooser(emailIntent, "Problem e-mail"));
	}

	public static String getAdid() {
		return sAdid;
	}

	public static String getLocalLanguage() {
		return localLanguage;
	}

	/**
	 * Sets _isCutout when the decor view's root insets report a cutout with at least one bounding
	 * rect. The insets are null before the view is attached, which leaves the flag false, and any
	 * error is swallowed in the same way.
	 */
	private static void checkIsLiuhai() {
		try {
			WindowInsets insets = _activity.getWindow().getDecorView().getRootWindowInsets();
			if (insets != null) {
				Log.d("checkIsCutout", "get rootWindowInsets ");

				DisplayCutout cutout = insets.getDisplayCutout();
				if (cutout != null) {
					List<Rect> rects = cutout.getBoundingRects();
					if (rects != null && rects.size() > 0) {
						Log.d("checkIsCutout", "is cutout");
						_isCutout = true;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The check runs only on API 28 and above, and only once. _isInitCutout is set even when
	 * nothing was found or the insets were not yet available, so later calls return the cached
	 * answer. Below API 28 this always returns false.
	 */
	public static boolean isLiuhai() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !_isInitCutout) {
			checkIsLiuhai();
			_isInitCutout = true;
		}
		return _isCutout;
	}

	/**
	 * Logs the call, then starts the activity unless the intent is null.
	 */
	public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}
}
