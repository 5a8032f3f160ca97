package ch.garmevio.alarmclock.persistence.db.dao;

import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The DAO for alarm profiles. Writes report failure by returning normally, not by throwing.
 */
public interface AlarmProfileDAO {

    /**
     * The wildcard type lets callers get() the shared AlarmProfileDAOImpl, but set() takes only
     * null unless the reference is cast.
     */
    public static final AtomicReference<? extends AlarmProfileDAO> INSTANCE = new AtomicReference<AlarmProfileDAO>(
            new AlarmProfileDAOImpl());

    /**
     * Loads all profiles stored in the database.
     */
    public List<AlarmProfile> loadList();

    /**
     * Finds the profile that has the specified ID.
     */
    public AlarmProfile loadProfile(Long id);

    /**
     * Loads all active profiles stored in the database.
     */
    public List<AlarmProfile> loadActiveProfiles();

    /**
     * Loads the nearest occurring profile stored in the database.
     */
    public AlarmProfile loadNearestActiveProfile();

    /**
     * Adds a new profile to the database.
     */
    public Long save(AlarmProfile profile);

    /**
     * Persists changes made to the profile.
     */
    public void update(AlarmProfile profile);

    /**
     * Removes the profile from the database.
     */
    public void delete(AlarmProfile profile);
}
