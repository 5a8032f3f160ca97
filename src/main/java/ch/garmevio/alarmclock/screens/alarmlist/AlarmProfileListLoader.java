/*
 * Runs the DAO's list query on a background thread. Because onStartLoading calls forceLoad every
 * time, nothing is cached and each start of the loader queries again.
 */
package ch.garmevio.alarmclock.screens.alarmlist;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

import java.util.List;

/**
 * Loads all alarm profiles, active ones first, then by next execution.
 */
class AlarmProfileListLoader extends AsyncTaskLoader<List<AlarmProfile>> {

    AlarmProfileListLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<AlarmProfile> loadInBackground() {
        return AlarmProfileDAO.INSTANCE.get().loadList();
    }
}
