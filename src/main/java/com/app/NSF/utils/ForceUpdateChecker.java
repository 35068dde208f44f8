/*
 * Decides whether an update is needed by comparing a given latest version with the installed
 * versionName, and reports the outcome through OnUpdateNeededListener. Versions compare as strings
 * after each dot-separated part is left-padded with spaces to width 4, so numeric parts of up to
 * four digits order correctly. Separate static helpers keep two snooze counters, a skip flag and
 * the last check time in the default SharedPreferences, written asynchronously with apply; callers
 * read, increment and reset them.
 */
package com.app.NSF.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class ForceUpdateChecker {

    public static final String PREFERENCES_SNOOZE_COUNT = "snooze_count";
    public static final String PREFERENCES_FREQUENCY_SNOOZE_COUNT = "frequency_snooze_count";
    public static final String PREFERENCES_LAST_CHECK_DATE = "last_check_date";
    public static final String PREFERENCES_SKIP = "skip_update";
    private static final String TAG = ForceUpdateChecker.class.getSimpleName();
    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    /**
     * Exactly one listener method is called per check, on the calling thread.
     */
    public void check(String latestVersion, String message) {

        if (compare(latestVersion, getAppVersion(context))) {
            onUpdateNeededListener.onUpdateNeeded(message);
        } else {
            onUpdateNeededListener.NoUpdateNeeded();
        }

    }

    public String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Letters and hyphens are removed, so "1.2.3-beta" becomes "1.2.3". If the package
            // lookup fails the result stays "", which pads to four spaces and compares below any
            // non-empty version, so an update is reported.
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    // true when v1 is newer than v2
    private static boolean compare(String v1, String v2) {
        String s1 = normalisedVersion(v1);
        String s2 = normalisedVersion(v2);
        // Lexicographic compare of padded strings: "1.10" gives "   1  10" and "1.9" gives "   1
        // 9"; at the third character '1' beats ' ', so 1.10 is newer. A longer string with an
        // equal prefix is greater, so "1.2.0" counts as newer than "1.2".
        int cmp = s1.compareTo(s2);

        return cmp > 0;
    }

    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    public static String normalisedVersion(String version, String sep, int maxWidth) {
        // Pattern.LITERAL makes "." a plain dot rather than the regex for any character.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // The width is a minimum, so a part longer than maxWidth is kept whole and shifts the
            // alignment of later parts.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    public static long getLastVerificationDate(Context context) {
        // 0 means no check time is recorded, either never set or reset.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFERENCES_LAST_CHECK_DATE, 0);
    }

    /**
     * The skip flag is not cleared here.
     */
    public static void resetUpdateSnoozeValues(Context context) {
        resetSnoozeCount(context);
        resetFrequencySnoozeCount(context);
        resetLastVerificationDate(context);
    }

    public static int getSnoozeCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCES_SNOOZE_COUNT, 0);
    }

    public static void setSnoozeCount(Context context) {
        final int snoozeCount = getSnoozeCount(context) + 1;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREFERENCES_SNOOZE_COUNT, snoozeCount)
                .apply();
    }

    public static void resetSnoozeCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREFERENCES_SNOOZE_COUNT, 0)
                .apply();
    }

    public static int getFrequencySnoozeCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCES_FREQUENCY_SNOOZE_COUNT, 0);
    }

    public static void setPreferencesFrequencySnoozeCount(Context context) {
        final int snoozeCount = getFrequencySnoozeCount(context) + 1;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREFERENCES_FREQUENCY_SNOOZE_COUNT, snoozeCount)
                .apply();
    }

    public static void resetFrequencySnoozeCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREFERENCES_FREQUENCY_SNOOZE_COUNT, 0)
                .apply();
    }

    public static int getHoursSinceLastCheck(Context context) {
        long lastCheckTime = getLastVerificationDate(context);

        // Whole epoch hours are subtracted, so a check at 10:59 read at 11:01 counts as 1 hour; a
        // stored time later than now gives a negative value.
        if (lastCheckTime > 0) {
            Calendar currentCalendar = Calendar.getInstance();
            long currentTime = currentCalendar.getTimeInMillis();
			return (int)(TimeUnit.MILLISECONDS.toHours(currentTime) - TimeUnit.MILLISECONDS.toHours(lastCheckTime));
        } else {
            return 0;
        }
    }

    public static void setLastVerificationDate(Context context) {
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PREFERENCES_LAST_CHECK_DATE, currentTime)
                .apply();
    }

    public static void resetLastVerificationDate(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PREFERENCES_LAST_CHECK_DATE, 0)
                .apply();
    }

    public static boolean getIsSkip(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCES_SKIP, false);
    }

    public static void setIsSkip(Context context) {
        // Only ever set to true here; no helper in this class clears it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREFERENCES_SKIP, true)
                .apply();
    }

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String message);
        void NoUpdateNeeded();
    }

}
