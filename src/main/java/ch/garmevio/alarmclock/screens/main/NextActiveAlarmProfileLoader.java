package ch.garmevio.alarmclock.screens.main;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

/**
 * Loads the active alarm profile that rings next, or null when none is active.
 */
class NextActiveAlarmProfileLoader extends AsyncTaskLoader<AlarmProfile> {

    NextActiveAlarmProfileLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public AlarmProfile loadInBackground() {
        return AlarmProfileDAO.INSTANCE.get().loadNearestActiveProfile();
    }
}
