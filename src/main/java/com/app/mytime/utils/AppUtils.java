/*
 * Static helpers shared across the app, reading and writing the AppPreferences singleton and the
 * local database helpers. They fall into a few groups: device checks (launcher apps, network,
 * accessibility, GPS, device admin), date and subscription checks, and a per-child restriction
 * status built by checkRestriction. That status comes from getTodayPosition, getNextPosition and
 * isRemainingTimeZero, and drives checkInsideUsageWindow. Other helpers report to Intercom and
 * AppsFlyer, play notification sounds, schedule unlock alarms and handle logout, where
 * exitFromTheApp runs clearData before opening DeviceChooseActivity.
 */
package com.app.mytime.utils;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.app.mytime.Database.DatabaseHelper;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.R;
import com.app.mytime.activities.BaseActivity;
import com.app.mytime.activities.DeviceChooseActivity;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.receivers.DeviceAdminsReceiver;
import com.app.mytime.services.AlarmManagerClass;
import com.app.mytime.services.DataSyncService;
import com.appsflyer.AppsFlyerLib;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementing AppConstants lets the methods use constants such as MONDAY, TYPE_TIME, FIVE_MIN and
 * KEY_BUNDLE without a prefix.
 */
public class AppUtils implements AppConstants {

	/**
	 * Finds every activity that answers a MAIN intent in the LAUNCHER category, which is the set
	 * of apps that show a launcher icon. The list from the package manager is cast, not copied, so
	 * callers receive that same list object.
	 */
	public static ArrayList<ResolveInfo> checkInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);
		return (ArrayList<ResolveInfo>) availableActivities;
	}

	/**
	 * Collects package_name from each model, keeping list order and any duplicates; a null input
	 * list gives an empty result, not null.
	 */
	public static ArrayList<String> getPackageStringFromList(ArrayList<JsonModels.AppAvailableModel> globalList) {
		ArrayList<String> list = new ArrayList<String>();
		if (globalList != null) {
			for (int i = 0; i < globalList.size(); i++) {
				list.add(globalList.get(i).package_name);
			}
		}
		return list;
	}

	/**
	 * Check is there any network connectivity available?
	 */
	public static boolean isConnectedToNetwork(Context context) {
		// Starts false, so a null context, a missing ConnectivityManager or a null info array all
		// report no connection; the loop stops at the first network whose state is CONNECTED.
		boolean isConnected = false;

		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] netInfo = connectivity.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							isConnected = true;
							break;
						}
					}
				}
			}
		}

		return isConnected;
	}

	public static boolean isAccessibilitySettingsOn(Context mContext, String serviceName) {
		if (mContext == null) {
			return false;
		}

		// Stays 0 if reading the secure setting throws, so a failed read is treated the same as
		// accessibility being switched off.
		int accessibilityEnabled = 0;

		try {
			accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ENABLED_ACCESSIBILITY_SERVICES holds colon-separated component names, so each entry is
		// compared whole against serviceName, ignoring case; a partial match does not count.
		TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				colonSplitter.setString(settingValue);
				while (colonSplitter.hasNext()) {
					String accessibilityService = colonSplitter.next();

					if (accessibilityService.equalsIgnoreCase(serviceName)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Builds an inclusive window from midnight on the Sunday given by
	 * TimeUtils.returnSundayCalender to midnight six days later. The parsed date is truncated to
	 * midnight as well, so any day from that Sunday through the following Saturday falls inside,
	 * while the next Sunday falls just past the end.
	 */
	public static boolean checkIsInCurrentWeek(String datePoint) {

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Calendar calendar = TimeUtils.returnSundayCalender(Calendar.getInstance());

		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);

		long startDateInMills = calendar.getTimeInMillis();

		calendar.add(Calendar.DATE, 6);

		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);

		long endDateInMills = calendar.getTimeInMillis();

		Date postDate = null;

		try {
			postDate = dateFormatter.parse(datePoint);
		} catch (ParseException e) {
			// A parse failure is only logged here; postDate is then used as it stands.
			e.printStackTrace();
		}

		Calendar lastActivityDate = Calendar.getInstance();

		lastActivityDate.setTime(postDate);
		lastActivityDate.set(Calendar.MILLISECOND, 0);
		lastActivityDate.set(Calendar.SECOND, 0);
		lastActivityDate.set(Calendar.HOUR_OF_DAY, 0);
		lastActivityDate.set(Calendar.MINUTE, 0);

		long activityDateInLong = lastActivityDate.getTimeInMillis();

		if (startDateInMills <= activityDateInLong && activityDateInLong <= endDateInMills) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same test as checkIsInCurrentWeek with the window moved forward seven days: midnight on the
	 * next Sunday up to midnight on the Saturday after it, both ends inclusive.
	 */
	public static boolean checkIsInNextWeek(String datePoint) {

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Calendar calendar = TimeUtils.returnSundayCalender(Calendar.getInstance());

		calendar.add(Calendar.DATE, 7);

		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);

		long startDateInMills = calendar.getTimeInMillis();

		calendar.add(Calendar.DATE, 6);

		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);

		long endDateInMills = calendar.getTimeInMillis();

		Date postDate = null;

		try {
			postDate = dateFormatter.parse(datePoint);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar lastActivityDate = Calendar.getInstance();

		lastActivityDate.setTime(postDate);
		lastActivityDate.set(Calendar.MILLISECOND, 0);
		lastActivityDate.set(Calendar.SECOND, 0);
		lastActivityDate.set(Calendar.HOUR_OF_DAY, 0);
		lastActivityDate.set(Calendar.MINUTE, 0);

		long activityDateInLong = lastActivityDate.getTimeInMillis();

		if (startDateInMills <= activityDateInLong && activityDateInLong <= endDateInMills) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Show notification
	 */

	public static void createNotification(Context mContext, String msg, Bundle bundle) {

		// Creates a fresh NotificationHelper on each call and hands the message and extras to it.
		NotificationHelper notificationHelper = new NotificationHelper(mContext);
		notificationHelper.createNotification(msg, bundle);

	}

	/**
	 * PlaySound for notification
	 */

	public static void playSound(boolean flag, String pushType, boolean screenStatus, Context context) {

		// if sound is enable then only play sound

		boolean isEnabled = AppPreferences.getPreferenceInstance(context).getSoundEnable();

		// The sound setting in preferences gates everything; when it is off no player is created.
		if (!isEnabled) {
			return;
		}
		// A new player is made for each call, and no reference is kept outside this method.
		MediaPlayer mediaPlayer = new MediaPlayer();

		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}

			AssetFileDescriptor descriptor = null;

			// With screenStatus true, flag alone picks the positive or negative sound. Otherwise
			// pushType decides: "2" gives positive, "1" gives negative, and any other value gives
			// the pending sound. pushType must be non-null on that path because equals is called
			// on it.
			if (screenStatus) {

				if (flag) {

					descriptor = context.getAssets().openFd("positive_sound_notif.mp3");

				} else {

					descriptor = context.getAssets().openFd("negative_sound_notif.mp3");
				}

			} else if (pushType.equals("2")) {

				descriptor = context.getAssets().openFd("positive_sound_notif.mp3");

			} else if (pushType.equals("1")) {

				descriptor = context.getAssets().openFd("negative_sound_notif.mp3");

			} else {

				descriptor = context.getAssets().openFd("pending_sounds.mp3");

			}

			// MediaPlayer takes its own hold on the given range of the asset file, so the
			// descriptor can be closed as soon as setDataSource returns.
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			descriptor.close();
			// The player releases itself when playback ends, since nothing else holds it to
			// release later.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					mp.release();

				}
			});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});

			// Preparation runs in the background and playback starts in onPrepared, so this method
			// returns without waiting for the sound.
			mediaPlayer.prepareAsync();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * check for subscription
	 */

	public static boolean checkForSubscription(Context context) {

		// An empty expiry string counts as subscribed. Otherwise the stored expiry is parsed with
		// TimeUtils.getDateTime and compared with TimeUtils.localToGMT(); the check passes up to
		// and including the expiry instant.
		AppPreferences preferences = AppPreferences.getPreferenceInstance(context);
		Calendar courseExpirtCalendar = Calendar.getInstance();

		if (TextUtils.isEmpty(preferences.getExpireDateTime())) {
			return true;
		}

		courseExpirtCalendar.setTime(TimeUtils.getDateTime(preferences.getExpireDateTime()));

		long expireDate = courseExpirtCalendar.getTimeInMillis();
		long endDateInMills = expireDate;

		if (TimeUtils.localToGMT() <= endDateInMills) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * check only for report subscription
	 */

	public static boolean checkForReportSubscription(Context context) {

		AppPreferences preferences = AppPreferences.getPreferenceInstance(context);

		// The report flag is checked first: when it is false the result is false whatever date is
		// stored. When it is true and the date is empty, the result is true.
		boolean isReportSubAvailable = preferences.getIsReportSubsAvailable();

		if (!isReportSubAvailable) {
			return false;
		}

		Calendar reportExpireCalendar = Calendar.getInstance();

		if (TextUtils.isEmpty(preferences.getReportExpireDateTime())) {
			return true;
		}

		reportExpireCalendar.setTime(TimeUtils.getDateTime(preferences.getReportExpireDateTime()));

		long expireDate = reportExpireCalendar.getTimeInMillis();
		long endDateInMills = expireDate;

		if (TimeUtils.localToGMT() <= endDateInMills) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first index whose date falls on today's weekday, comparing
	 * TimeUtils.getDayFromDate with Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7). Returns -1 for
	 * a null list or when no entry matches.
	 */
	public static int getTodayPosition(ArrayList<JsonModels.DailyTimeLogModel> schedules) {
		int position = -1;
		if (schedules == null) {
			return position;
		}
		int dayNumInWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		for (int i = 0; i < schedules.size(); i++) {
			int day = TimeUtils.getDayFromDate(schedules.get(i).date);
			if (dayNumInWeek == day) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Finds today's entry by its day field, using getDayNumber to convert from Calendar numbering;
	 * if days repeat, the last match wins. The allowance is capped at the maximum, and local plus
	 * server usage is subtracted. Example: allowance 3600, maximum 1800, so 1800 is used; local
	 * 1000 plus server 900 gives 1800 - 1900 = -100, which returns true.
	 */
	public static boolean isRemainingTimeZero(JsonModels.childModel childModel, Context mContext) {
		if (childModel == null) {
			return false;
		}

		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int dayToUpdate = getDayNumber(day);
		JsonModels.DailyTimeLogModel allowanceModel = null;
		ArrayList<JsonModels.DailyTimeLogModel> timelog = childModel.daily_allowance;
		for (int i = 0; i < timelog.size(); i++) {
			if (timelog.get(i).day == dayToUpdate) {
				allowanceModel = timelog.get(i);
			}
		}

		if (allowanceModel == null) {
			return false;
		}
		// Both allowance strings must be numeric; Long.parseLong throws NumberFormatException
		// otherwise, and the exception reaches the caller.
		long allowedTime = Long.parseLong(allowanceModel.daily_allowance);
		long maxAllowedTime = Long.parseLong(allowanceModel.max_daily_allowance);

		if (allowedTime > maxAllowedTime) {
			allowedTime = maxAllowedTime;
		}
		long localTime = 0, serverTime = 0;
		TodayUsageHelper todayUsageHelper = new TodayUsageHelper(mContext);
		JsonModels.ChildUsageModel model = todayUsageHelper.getChildUsageOnMainThread(childModel.id);

		// With no usage row for this child, both durations stay 0, so the whole capped allowance
		// counts as remaining.
		if (model != null) {

			localTime = Long.parseLong(model.localDuration);
			serverTime = Long.parseLong(model.serverDuration);

		}

		if ((allowedTime - (localTime + serverTime)) <= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Converts Calendar's day constants to the app's own day constants, and returns -1 for any
	 * value that is not a Calendar weekday.
	 */
	public static int getDayNumber(int day) {
		if (day == Calendar.MONDAY) {
			return MONDAY;
		} else if (day == Calendar.TUESDAY) {
			return TUESDAY;
		} else if (day == Calendar.WEDNESDAY) {
			return WEDNESDAY;
		} else if (day == Calendar.THURSDAY) {
			return THU;
		} else if (day == Calendar.FRIDAY) {
			return FRI;
		} else if (day == Calendar.SATURDAY) {
			return SAT;
		} else if (day == Calendar.SUNDAY) {
			return SUN;
		}

		return -1;
	}

	/**
	 * For each child, cancels the alarm keyed by the child's numeric id. Only usage-restricted
	 * children of TYPE_TIME then get a one-time alarm at unlock_at, so any other child is left
	 * with no alarm. A null entry returns from the method, which skips every child after it. Each
	 * id must parse as an int.
	 */
	public static void cancelAndSetRestrictAlarm(Context mContext, ArrayList<JsonModels.childModel> globalChildList) {

		if (globalChildList == null) {
			return;
		}

		AlarmManagerClass alarmManagerClass = new AlarmManagerClass();

		for (int i = 0; i < globalChildList.size(); i++) {

			JsonModels.childModel model = globalChildList.get(i);

			if (model == null) {
				return;
			}

			alarmManagerClass.CancelAlarm(mContext, Integer.parseInt(model.id));

			if (model.is_usage_restricted) {

				if (model.type != null && model.type.equalsIgnoreCase(TYPE_TIME)) {

					// An empty unlock_at skips this child only.
					if (TextUtils.isEmpty(model.unlock_at)) {
						continue;
					}

					Date unlockDate = TimeUtils.getDateTime(model.unlock_at);

					AlarmManagerClass alarmManager = new AlarmManagerClass();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(unlockDate);
					alarmManager.setOnetimeTimer(mContext, calendar.getTimeInMillis(), Integer.parseInt(model.id),
							CHILD_RESTRICTION_ALARM, model.id);

				}
			}
		}

	}

	/**
	 * Runs in this order: Intercom logout, then the database wipe with its completion listener
	 * detached first, then all preferences are deleted.
	 */
	public static void clearData(Context context) {

		// clear local database

		unRegisterInterComUser(context);

		DatabaseHelper database = DatabaseHelper.getInstance(context);
		database.setDataCompleteListener(null);
		database.removeAllData(true, true);

		AppPreferences appPreferences = AppPreferences.getPreferenceInstance(context);

		appPreferences.deleteAll();
	}

	/**
	 * Empty inputs are read as "0". A restricted week returns true on any day. Otherwise the
	 * result is true only when the week is finalized and checkMonday passes, i.e. today is not
	 * Monday or Sunday. Example: Tuesday with "1" and "0" gives true; Sunday with the same inputs
	 * gives false.
	 */
	public static boolean getWeekFinalizeStatus(String weekFinalizeStatus, String weekRestricted) {

		if (TextUtils.isEmpty(weekFinalizeStatus)) {
			weekFinalizeStatus = "0";
		}

		if (TextUtils.isEmpty(weekRestricted)) {
			weekRestricted = "0";
		}

		if (weekRestricted.equalsIgnoreCase("1")) {
			return true;
		}

		boolean monDayStatus = checkMonday();

		if (monDayStatus) {

			if (weekFinalizeStatus.equalsIgnoreCase("1")) {
				return true;
			}
		}

		return false;

	}

	/**
	 * returns current status of usage restriction, if (status == true then means that
	 * it is restricted else not)
	 */

	public static String[] checkRestriction(JsonModels.childModel model, Context mContext, boolean isDetail) {

		// Index 0 holds "true" or "false" (restricted or not) and index 1 holds the message. A
		// null model or context, or no schedule entry for today, gives "false" and an empty
		// message.
		String[] returnString = new String[2];

		if (model == null || mContext == null) {

			returnString[0] = Boolean.toString(false);
			returnString[1] = "";
			return returnString;
		}

		String message = "";

		String status = Boolean.toString(false);

		String todayString = mContext.getString(R.string.today);
		String nextWeekString = mContext.getString(R.string.next_week);
		String tomorrowString = mContext.getString(R.string.tommorow);
		String notFinalizedStatusString = mContext.getString(R.string.week_not_finalized);
		String untilCancel = mContext.getString(R.string.until_cancel);

		// Detail mode swaps in the alternate label strings used below.
		if (isDetail) {
			todayString = mContext.getResources().getString(R.string.today_new);
			tomorrowString = mContext.getResources().getString(R.string.tommorow_new);
			notFinalizedStatusString = mContext.getString(R.string.week_not_finalized_restrict);
			untilCancel = mContext.getString(R.string.until_restrict_status);
		}

		int today = getTodayPosition(model.daily_allowance);

		if (today != -1) {

			// A result of -1 means no day, today included, has a positive allowance, so the next
			// date is left blank. A result of -2 means only today has one, so the next allowance
			// is today's start time plus seven days. Any other result is the index of the next day
			// that has allowance.
			int nextAllowanceDate = getNextPosition(model.daily_allowance, today, today);

			String nextDateString;

			if (nextAllowanceDate == -1) {
				nextDateString = "";
			} else if (nextAllowanceDate == -2) {
				String startDate = model.daily_allowance.get(today).start_time;

				nextWeekString = TimeUtils.parseDateTime(TimeUtils.addSevenDay(startDate));
				nextDateString = TimeUtils.formatStatusDateString(TimeUtils.addSevenDay(startDate));

			} else {
				String startDate = model.daily_allowance.get(nextAllowanceDate).start_time;
				nextWeekString = TimeUtils.parseDateTime(startDate);
				nextDateString = TimeUtils.formatStatusDateString(startDate);
			}

			if (isDetail) {
				// In detail mode the date goes on its own line.
				nextDateString = "\n" + nextDateString;
			}

			// keep the "tomorrow" label only when the next allowance day really is tomorrow
			if (nextAllowanceDate == today + 1) {
			} else if (today == 6 && nextAllowanceDate == 0) {

			} else {
				// Whenever the next allowance is not the following entry, the tomorrow label is
				// replaced by that date's formatted string, so restriction messages name the
				// actual day.
				tomorrowString = nextDateString;
			}

			long currentTime, startTime, endTime, unlockTime;
			String startRTime, endRTime;

			startRTime = model.daily_allowance.get(today).start_time;
			endRTime = model.daily_allowance.get(today).end_time;

			Date startdate = TimeUtils.getDateTime(startRTime);
			Date enddate = TimeUtils.getDateTime(endRTime);

			startTime = startdate.getTime();
			endTime = enddate.getTime();

			// The current time is formatted and parsed back through the same TimeUtils helpers as
			// the schedule strings, so all three timestamps compare in one representation.
			String localDateTime = TimeUtils.getLocalTimeString(Calendar.getInstance().getTime());

			Date currentDate = TimeUtils.getDateTime(localDateTime);
			currentTime = currentDate.getTime();

			// In the unrestricted case, used-up time means restricted until the next allowance.
			// Otherwise: inside today's window means not restricted, with a message only in detail
			// mode; before the window means restricted until today's start; after it means
			// restricted until the next allowance. The tests are strict, so a time exactly equal
			// to the start or the end matches no branch and leaves "false" with an empty message.
			if (!model.is_usage_restricted) {

				// now check for the daily remaining time

				boolean dailyTimeStatus = AppUtils.isRemainingTimeZero(model, mContext);

				if (dailyTimeStatus) {
					message = String.format(mContext.getString(R.string.until_time), nextWeekString, tomorrowString);
					status = Boolean.toString(true);
				} else {

					if (startTime < currentTime && currentTime < endTime) {
						status = Boolean.toString(false);

						String dateTime = model.daily_allowance.get(today).end_time;

						if (isDetail) {
							dateTime = TimeUtils.parseDateTime(dateTime);
							message = String.format(mContext.getString(R.string.until_time), dateTime, todayString);
						}

					} else if (currentTime < startTime && currentTime < endTime) {

						status = Boolean.toString(true);

						String dateTime = model.daily_allowance.get(today).start_time;
						dateTime = TimeUtils.parseDateTime(dateTime);
						message = String.format(mContext.getString(R.string.until_time), dateTime, todayString);

					} else if (currentTime > startTime && currentTime > endTime) {

						status = Boolean.toString(true);

						message = String.format(mContext.getString(R.string.until_time), nextWeekString, tomorrowString);

					}
				}
			} else {

				// In the restricted case, an empty type or an empty unlock_at leaves the status at
				// "false". TYPE_UNTIL_UNLOCK is always restricted, with the until-cancel text.
				// Other types compare the time against unlock_at and today's window, this time
				// with inclusive bounds.
				if (!TextUtils.isEmpty(model.type)) {

					if (model.type.equals(TYPE_UNTIL_UNLOCK)) {

						status = Boolean.toString(true);
						message = untilCancel;
					} else {

						if (!TextUtils.isEmpty(model.unlock_at)) {

							boolean dailyTimeStatus = AppUtils.isRemainingTimeZero(model, mContext);

							unlockTime = -1;
							if (!TextUtils.isEmpty(model.unlock_at)) {
								Date unlockdate = TimeUtils.getDateTime(model.unlock_at);
								unlockTime = unlockdate.getTime();
							}

							if (dailyTimeStatus) {
								status = Boolean.toString(true);
								message = String.format(mContext.getString(R.string.until_time), nextWeekString,
										tomorrowString);
							} else {

								// Inside today's window, access resumes once the unlock time has
								// passed; until then the message names unlock_at.
								if (startTime <= currentTime && currentTime <= endTime) {

									if (currentTime >= unlockTime) {
										status = Boolean.toString(false);

										String dateTime = model.daily_allowance.get(today).end_time;
										if (isDetail) {
											dateTime = TimeUtils.parseDateTime(dateTime);
											message = String.format(mContext.getString(R.string.until_time), dateTime, todayString);
										}

									} else {

										status = Boolean.toString(true);

										String dateTime = model.unlock_at;
										dateTime = TimeUtils.parseDateTime(dateTime);
										message = String.format(mContext.getString(R.string.until_time), dateTime, todayString);

									}

								} else if (currentTime <= startTime && currentTime <= endTime) {
									status = Boolean.toString(true);

									String dateTime = "";

									if (startTime <= unlockTime && unlockTime <= endTime) {

										dateTime = model.unlock_at;
										dateTime = TimeUtils.parseDateTime(dateTime);

									} else if ((startTime <= unlockTime) && unlockTime >= endTime) {

										dateTime = model.daily_allowance.get(today).end_time;
										dateTime = TimeUtils.parseDateTime(dateTime);

									} else {
										dateTime = model.daily_allowance.get(today).start_time;
										dateTime = TimeUtils.parseDateTime(dateTime);
									}

									message = String.format(mContext.getString(R.string.until_time), dateTime, todayString);

								} else if (currentTime >= startTime && currentTime >= endTime) {
									status = Boolean.toString(true);

									message = String.format(mContext.getString(R.string.until_time), nextWeekString,
											tomorrowString);

								}
							}
						}
					}
				}

			}
		}

		returnString[0] = status;
		returnString[1] = message;
		return returnString;
	}

	/**
	 * Returns true Tuesday through Saturday and false on Monday and Sunday.
	 */
	public static boolean checkMonday() {

		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		return day == Calendar.MONDAY || day == Calendar.SUNDAY ? false : true;

	}

	/**
	 * Walks forward from position, wrapping from the last index to 0, and skips entries whose
	 * allowance is 0 or less. Reaching actualPosition again returns -1 if that entry's allowance
	 * is also 0 or less, and -2 otherwise. Example: seven entries, today 2, only index 2 positive:
	 * it visits 3–6, 0, 1, then 2 again and returns -2. A null list returns position unchanged.
	 */
	public static int getNextPosition(ArrayList<JsonModels.DailyTimeLogModel> schedules, int position, int actualPosition) {

		if (schedules == null) {
			return position;
		}

		position = position + 1 == schedules.size() ? 0 : position + 1;

		if (actualPosition == position) {

			if (Integer.parseInt(schedules.get(position).daily_allowance) <= 0) {
				return -1;
			} else {
				return -2;
			}
		}

		if (Integer.parseInt(schedules.get(position).daily_allowance) <= 0) {
			return getNextPosition(schedules, position, actualPosition);

		} else {
			return position;
		}
	}

	/**
	 * A sync flag that has stayed set longer than FIVE_MIN since its recorded start is cleared and
	 * DataSyncService is stopped. The flag is then read again, so the result reflects the reset.
	 */
	public static boolean checkSyncIsRunning(Context context) {

		boolean status = AppPreferences.getPreferenceInstance(context).getIsSyncInProgress();

		if (status) {

			long startTime = AppPreferences.getPreferenceInstance(context).getSyncStartTime();
			long currentTime = Calendar.getInstance().getTimeInMillis();

			// after 5 minute reset the sync service

			if ((currentTime - startTime) > FIVE_MIN) {

				AppPreferences.getPreferenceInstance(context).setSyncProgress(false);

				try {
					context.stopService(new Intent(context, DataSyncService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}

				status = AppPreferences.getPreferenceInstance(context).getIsSyncInProgress();

			}

		}

		return status;
	}

	/**
	 * Gives the device model name, a space, then the OS release string.
	 */
	public static String getAndroidDeviceName() {
		String deviceInfo = Build.MODEL;
		deviceInfo = deviceInfo + " " + Build.VERSION.RELEASE;
		return deviceInfo;
	}

	/**
	 * Identifies the Intercom user by the stored parent email, with the parent's first name as the
	 * display name.
	 */
	public static void registerInterComUser(Context context) {

		// set attributes
		UserAttributes userAttributes = new UserAttributes.Builder()
				.withName(AppPreferences.getPreferenceInstance(context).getParentFirstName()).build();

		// set registration
		Registration registration = Registration.create()
				.withEmail(AppPreferences.getPreferenceInstance(context).getParenEmail())
				.withUserAttributes(userAttributes);

		Intercom.client().registerIdentifiedUser(registration);

	}

	public static void unRegisterInterComUser(Context context) {

		Intercom.client().logout();

	}

	/**
	 * Marks the Intercom user with the custom attribute child_setup, sent as the string "true"
	 * rather than a boolean.
	 */
	public static void updateChildSetUpInterComAttributes(Context context) {

		UserAttributes userAttributes = new UserAttributes.Builder()
				.withCustomAttribute("child_setup", "true")
				.build();

		Intercom.client().updateUser(userAttributes);

	}

	public static void updateParentName(String name) {

		UserAttributes userAttributes = new UserAttributes.Builder().withName(name).build();

		Intercom.client().updateUser(userAttributes);

	}

	public static void updateParentEmail(String email) {

		UserAttributes userAttributes = new UserAttributes.Builder().withEmail(email).build();

		Intercom.client().updateUser(userAttributes);

	}

	/**
	 * Runs only when the is_live_environment resource is true. Both plain subscription ids set the
	 * same flag. Any other id matches no case, and updateUser is still called with an empty
	 * attribute set.
	 */
	public static void updateInterComAttribute(String productId, Context context) {

		if (!context.getResources().getBoolean(R.bool.is_live_environment)) {
			return;
		}

		UserAttributes.Builder userAttributeBuilder = new UserAttributes.Builder();

		switch (productId) {
			case "12monthshighvaluediscount":
				userAttributeBuilder.withCustomAttribute("HVD_takeup", true);
				break;

			case "12monthslowvaluediscount":
				userAttributeBuilder.withCustomAttribute("LVD_takeup", true);
				break;

			case "1monthsubscription":
			case "12monthssubscription":
				userAttributeBuilder.withCustomAttribute("Paid_Subscriber", true);
				break;
		}

		UserAttributes userAttributes = userAttributeBuilder.build();

		Intercom.client().updateUser(userAttributes);
	}

	/**
	 * Sends a fixed AppsFlyer event with a single constant value in its map.
	 */
	public static void startTracking(Context context){
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_level", "Jane Doe");
		AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
	}

	/**
	 * Passes only when both fine and coarse location are granted.
	 */
	public static boolean checkLocationPermission(Context mContext) {

		if (ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&

				ActivityCompat.checkSelfPermission(mContext,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;

		} else {
			return false;
		}

	}

	/**
	 * The user's answer comes back to the activity's permission-result callback, tagged with
	 * MY_PERMISSIONS_REQUEST_LOCATION.
	 */
	public static void requestLocationPermission(Activity mContext) {
		ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
	}

	/**
	 * Asks for up to five matches but uses only the first, joining its non-empty address lines
	 * with ", ". With no match the result is "lat ,long"; a first match with no lines gives an
	 * empty string. On IOException it calls itself, so retryCount 0 allows three attempts (0, 1,
	 * 2) before the coordinate string is returned.
	 */
	public static String getAddress(Context context, double latitude, double longitude, int retryCount) {

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());

		String resultMessage = latitude + " ," + longitude;

		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);

			// without any address the coordinates are returned
			if (addresses != null && !addresses.isEmpty()) {

				resultMessage = "";

				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {

					String address = addresses.get(0).getAddressLine(i);

					if (!TextUtils.isEmpty(address)) {

						if (TextUtils.isEmpty(resultMessage)) {
							resultMessage = address;
						} else {
							resultMessage = resultMessage + ", " + address;
						}
					}
				}
			}

		} catch (IOException e) {

			if (retryCount + 1 < 3) {
				resultMessage = getAddress(context, latitude, longitude, retryCount + 1);
			}
		}

		return resultMessage;
	}

	/**
	 * Returns true when either the GPS provider or the network provider is on; any exception
	 * counts as off.
	 */
	public static boolean isGpsEnabled(Context context) {

		boolean gps_enabled = false;
		boolean network_enabled = false;

		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (gps_enabled || network_enabled) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The context must be a BaseActivity because of the casts. Both buttons flip the switch's
	 * checked state and close the dialog; the positive button also opens the app-details settings
	 * screen for a fixed package URI.
	 */
	public static void showNotificationOnDialog(Activity context, SwitchCompat notificationCheckBox) {

		View.OnClickListener positiveClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// perform action for settings
				notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
				((BaseActivity) context).dismissIconDialog();
				context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:com.ourvalues.screentime")));

			}
		};
		View.OnClickListener negativeClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
				((BaseActivity) context).dismissIconDialog();

			}
		};
		((BaseActivity) context).showIconAlertDialog(context,
				context.getString(R.string.notification_on_msg), positiveClickListener,
				context.getString(R.string.ok), context.getString(R.string.cancel),
				negativeClickListener, R.drawable.info_dialog);
	}

	/**
	 * Sends the registration event with email, campaign, date and platform, and first writes the
	 * same map to the debug log.
	 */
	public static void registrationCompleteOnAppsFlyer(Context mContext, String email, String marketingCampaign, String dateRegistered) {

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("email_id", email);
		eventValue.put("marketing_campaign", marketingCampaign);
		eventValue.put("date_registered", dateRegistered);
		eventValue.put("platform", "android");
		Log.d("Apps_flyer_data", eventValue.toString());
		AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValue);

	}

	/**
	 * Sends the purchase event. The map holds email, campaign, platform, type, date, source and
	 * revenue, with af_currency set to a fixed value.
	 */
	public static void subscriptionCompleteOnAppsFlyer(Context mContext, String email, String campaign, String productId, String subscriptionType, String dateRegistered, String revenue, String currency) {

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("email_id", email);
		eventValue.put("marketing_campaign", campaign);
		eventValue.put("platform", "android");
		eventValue.put("subscription_type", subscriptionType);
		eventValue.put("subscription_date", dateRegistered);
		eventValue.put("subscription_from", "Play Store");
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_currency", "AUD");
		Log.d("Apps_flyer_data", eventValue.toString());
		AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValue);
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Matches only those two exact, case-sensitive strings; a null argument throws
	 * NullPointerException, as any switch on a String does.
	 */
	public static boolean isDefaultResponsibility(String responsibility){

		switch (responsibility){
			case "Do homework":
				return true;
			case "Be kind":
				return true;
		}

		return false;
	}

	/**
	 * Tries the market: URI first; if no installed app can handle it, the https store page opens
	 * instead.
	 */
	public static void navigateToPlayStore(Context context){
		String appId = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appId)));
		} catch (ActivityNotFoundException e) {
			// if GP not present on device, open web browser
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
		}
	}

	/**
	 * From API 26 the service is started as a foreground service, which must then call
	 * startForeground promptly. Any exception from starting it is only logged.
	 */
	public static void startSyncService(Context context, Intent intent) {

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for any non-parent and for a parent with val 0. Otherwise it returns true only
	 * when all four strings are non-null.
	 */
	public static boolean isMondayDataEmpty(String monFile, String tueFile, String wedFile, String thuFile, int val, boolean isParent) {

		boolean bFillDataDialog = false;

		if (isParent) {
			if (val == 0) {
				bFillDataDialog = true;
			} else {

				if (monFile != null && tueFile != null && wedFile != null && thuFile != null) {

					bFillDataDialog = true;
				} else {
					// show info dialog

					bFillDataDialog = false;
				}

			}
		} else {
			bFillDataDialog = true;
		}

		return bFillDataDialog;
	}

	public static boolean isMondayRepeatData(String monFile, String tueFile, String wedFile, String thuFile, int val) {

		boolean bRepeatData = false;

		//check that if all the above files are not null then show repeat

		if (monFile != null && tueFile != null && wedFile != null && thuFile != null) {
			bRepeatData = true;
		}

		return bRepeatData;
	}

	/**
	 * True only when the device-type flag is set and the last-parent-logout, parent-login and
	 * child-login flags are all false.
	 */
	public static boolean isLastChildLogin(Context context) {

		return AppPreferences.getPreferenceInstance(context).getDeviceType() &&
				!AppPreferences.getPreferenceInstance(context).getLastParentLogout() &&
				!AppPreferences.getPreferenceInstance(context).getIsParentLogin() &&
				!AppPreferences.getPreferenceInstance(context).getIsChildLogin();
	}

	/**
	 * Requires checkForSubscription to pass (an empty expiry passes) and a product id equal,
	 * ignoring case, to one of the five listed values.
	 */
	public static boolean isGoldUser(Context context) {

		if (checkForSubscription(context)) {

			String productId = AppPreferences.getPreferenceInstance(context).getMainSubsProductId();

			if (TextUtils.isEmpty(productId)) {
				return false;
			} else {

				if (productId.equalsIgnoreCase("12monthssubscription") ||
						productId.equalsIgnoreCase("1monthsubscription") ||
						productId.equalsIgnoreCase("12monthshighvaluediscount") ||
						productId.equalsIgnoreCase("12monthslowvaluediscount") ||
						productId.equalsIgnoreCase("1")) {
					return true;
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Reads the setting of type "10" for the stored user id.
	 */
	public static boolean isGoldVersionEnabled(Context context) {
		return new SettingHelper(context).getUserSettingOfType(AppPreferences.getPreferenceInstance(context).getUserId(),
				"10");
	}

	public static boolean isGoldAccessible(Context context) {
		return isGoldUser(context) && isGoldVersionEnabled(context);
	}

	/**
	 * Writes the same status to both setting rows, types "5" and "10", for the current user.
	 */
	public static void updateLiteGoldSlider(boolean status, Context mContext) {

		String userId = AppPreferences.getPreferenceInstance(mContext).getUserId();

		String goldVersionId = new SettingHelper(mContext).getUserSettingIdValue(userId,
				"10");

		String liteVersionId = new SettingHelper(mContext).getUserSettingIdValue(userId,
				"5");

		new SettingHelper(mContext).updateStatus(liteVersionId, status);

		new SettingHelper(mContext).updateStatus(goldVersionId, status);
	}

	/**
	 * When the model's mytime flag is off, the result is true whatever the restriction; otherwise
	 * the result is the opposite of checkRestriction's status.
	 */
	public static boolean checkInsideUsageWindow(JsonModels.childModel model, Context mContext) {

		String[] restrictString = checkRestriction(model, mContext, false);

		boolean isRestricted = Boolean.parseBoolean(restrictString[0]);
		String msg = restrictString[1];

		if (!model.is_mytime_enabled) {
			return true;
		} else {

			if (isRestricted) {
				return false;
			} else {
				return true;
			}

		}

	}

	/**
	 * Reports whether DeviceAdminsReceiver is currently an active device admin.
	 */
	public static boolean isDeviceAdminActive(Context context) {
		DevicePolicyManager deviceManger = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName compName = new ComponentName(context, DeviceAdminsReceiver.class);
		return deviceManger.isAdminActive(compName);
	}

	/**
	 * Any exception from removing the admin is caught and discarded.
	 */
	public static void deactivateDeviceAdmin(Context context) {
		ComponentName compName = new ComponentName(context, DeviceAdminsReceiver.class);
		DevicePolicyManager deviceManger = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		try {
			deviceManger.removeActiveAdmin(compName);
		} catch (Exception ex) {
			String error = ex.getLocalizedMessage();
		}
	}

	/**
	 * ACTION_DELETE with this app's own package URI opens the system uninstall prompt for it.
	 */
	public static void uninstallApp(Context context) {
		Uri packageUri = Uri.parse("package:" + context.getPackageName());
		Intent uninstallIntent =
				new Intent(Intent.ACTION_DELETE, packageUri);
		context.startActivity(uninstallIntent);
	}

	/**
	 * Data is cleared before the chooser opens. NEW_TASK with CLEAR_TASK drops the old back stack
	 * and lets a non-activity context start it.
	 */
	public static void exitFromTheApp(Context context, Bundle bundle) {
		//exit from the app
		clearData(context);
		Intent intent = new Intent(context, DeviceChooseActivity.class);
		intent.putExtra(KEY_BUNDLE, bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts from the MAU id, replaces it with the child id on a child login, then with the user
	 * id on a parent login, so the parent id wins when both flags are set.
	 */
	public static String getLoggedInUser(Context mContext) {

		String loggedInUserId = AppPreferences.getPreferenceInstance(mContext).getMauId();

		if (AppPreferences.getPreferenceInstance(mContext).getIsChildLogin()) {
			loggedInUserId = AppPreferences.getPreferenceInstance(mContext).getChildId();
		}

		if (AppPreferences.getPreferenceInstance(mContext).getIsParentLogin()) {
			loggedInUserId = AppPreferences.getPreferenceInstance(mContext).getUserId();
		}

		return loggedInUserId;

	}

}
