/*
 * Builds the RemoteViews for one widget instance as a template method. build loads that widget's
 * settings, creates the views from the layout id in the options bundle and takes a single
 * timestamp. It then runs the four abstract steps in a fixed order: layout, clock time, date and
 * alarm. The alarm step gets the nearest active alarm profile from AlarmProfileDAO. Subclasses
 * share two helpers that create the pending intents for opening the main screen or one alarm's
 * detail screen.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.screens.main.MainActivity;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceActivity;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.ThemeResource;
import ch.garmevio.alarmclock.widget.WidgetSettings;

import org.joda.time.DateTime;

public abstract class AbstractWidgetViewBuilder implements WidgetViewBuilder {

    /**
     * The main-screen code is offset by the theme index, so theme index 2 gets request code 3102.
     * Each theme then keeps its own PendingIntent instead of FLAG_UPDATE_CURRENT overwriting
     * another theme's extras.
     */
    private static final int INTENT_CODE_MAIN_SCREEN = 3100;
    private static final int INTENT_CODE_ALARM_DETAILS = 3200;

    private Context mContext;

    protected AbstractWidgetViewBuilder(Context context) {
        mContext = context;
    }

    @Override
    public RemoteViews build(int appWidgetId, Bundle options, boolean clockOnly) {
        // Settings for this id are loaded together with the options bundle before the layout id
        // and the other option keys are read from it.
        WidgetSettings.INSTANCE.load(appWidgetId, options);

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), options.getInt("layout_id_"));
        // One timestamp is shared by the clock and date steps, so both show the same instant even
        // when a minute or day boundary passes during the build.
        DateTime timeStamp = DateTime.now();
        adjustLayout(rv, options);
        adjustClockTime(rv, options, timeStamp);
        adjustDateInfo(rv, options, timeStamp);
        // The profile may be null. Subclasses and createAlarmDetailsClickIntent treat null as no
        // upcoming alarm.
        adjustAlarmInfo(rv, options, getAlarmProfile());

        return rv;
    }

    protected PendingIntent createMainClickIntent() {

        // The concrete builder class must carry @ThemeResource; otherwise getAnnotation returns
        // null and this line throws.
        Theme theme = getClass().getAnnotation(ThemeResource.class).value();
        int themeIndex = theme.getIndex();

        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The theme index travels as an extra so the opened MainActivity can tell which widget
        // theme launched it.
        intent.putExtra("theme", themeIndex);

        return PendingIntent.getActivity(mContext, INTENT_CODE_MAIN_SCREEN + themeIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected PendingIntent createAlarmDetailsClickIntent(AlarmProfile alarmProfile) {
        // With no profile there is no intent, and passing null to setOnClickPendingIntent leaves
        // the view without a click action.
        if (alarmProfile == null) {
            return null;
        }

        Intent alarmDetailsIntent = new Intent(mContext, AlarmPreferenceActivity.class);
        alarmDetailsIntent.putExtra("model_id", alarmProfile.getId());
        alarmDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // The parent stack is built from the manifest, so Back from the alarm details goes to the
        // declared parent activity rather than straight to the home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(AlarmPreferenceActivity.class);
        stackBuilder.addNextIntent(alarmDetailsIntent);
        // The request code is fixed, so every widget shares one details PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its model_id with the latest profile's id.
        return stackBuilder.getPendingIntent(INTENT_CODE_ALARM_DETAILS, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected Context getContext() {
        return mContext;
    }

    protected abstract void adjustLayout(RemoteViews rv, Bundle options);

    protected abstract void adjustClockTime(RemoteViews rv, Bundle options, DateTime timeStamp);

    protected abstract void adjustDateInfo(RemoteViews rv, Bundle options, DateTime date);

    protected abstract void adjustAlarmInfo(RemoteViews rv, Bundle options, AlarmProfile alarmProfile);

    private AlarmProfile getAlarmProfile() {
        return AlarmProfileDAO.INSTANCE.get().loadNearestActiveProfile();
    }
}
