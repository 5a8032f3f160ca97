/*
 * Stand-in for the maker's common library (ch.garmevio.common.tools): the general helpers that
 * the app calls, doing the real work over the application context.
 */
package ch.garmevio.common.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.Toast;

import ch.garmevio.common.app.GarmevioApp;

import java.text.MessageFormat;
import java.util.Calendar;

public final class Tools {

    private Tools() {
    }

    private static Context context() {
        return GarmevioApp.getAppContext();
    }

    /**
     * Formats the string resource as a {@link MessageFormat} pattern ({0}, {1}, ...).
     */
    public static String formatMessage(int resId, Object... args) {
        return MessageFormat.format(context().getString(resId), args);
    }

    public static boolean is24HourFormat() {
        return DateFormat.is24HourFormat(context());
    }

    public static boolean isFirstDayOfWeekMonday() {
        return Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY;
    }

    public static boolean isOrientationPortrait() {
        return context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context().getResources().getDisplayMetrics());
    }

    public static int getDpi() {
        return context().getResources().getDisplayMetrics().densityDpi;
    }

    public static void messageToastLong(String message) {
        Toast.makeText(context(), message, Toast.LENGTH_LONG).show();
    }
}
