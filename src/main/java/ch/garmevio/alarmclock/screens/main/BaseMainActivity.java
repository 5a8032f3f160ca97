/*
 * Shows a full-screen clock whose face is a fragment picked from a theme inventory, next to a
 * sidebar drawer that lists the themes and a bookmark view that slides with the drawer. onCreate
 * builds the inventory first, then the sidebar and clock fragments, and then starts a loader; each
 * AlarmProfile the loader delivers is kept for the clock fragment to read through
 * getDisplayedAlarmProfile. A theme change arrives from the event bus or from a new launch intent,
 * swaps the clock fragment and stores the chosen id in the activity's preferences. Whether the
 * screen stays on follows the stored screen mode, checked again in onStart, and while it stays on
 * a handler task dims the screen once 20 seconds pass without a touch.
 */
package ch.garmevio.alarmclock.screens.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.components.BookmarkView;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.EventReceiver;
import ch.garmevio.alarmclock.events.impl.ThemeChangeEvent;
import ch.garmevio.alarmclock.managers.BrightnessManager;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.xml.XmlPersistenceResolver;
import ch.garmevio.alarmclock.persistence.xml.entity.AppSettings;
import ch.garmevio.alarmclock.persistence.xml.entity.ScreenMode;
import ch.garmevio.alarmclock.screens.main.sidebar.SidebarFragment;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.util.AnimationDirection;
import ch.garmevio.alarmclock.widget.WidgetUpdateControlTask;
import ch.garmevio.common.activities.SMTBaseAppCompatActivity;
import ch.garmevio.common.reviewpopup.SimpleReviewPopupManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public abstract class BaseMainActivity extends SMTBaseAppCompatActivity implements LoaderManager.LoaderCallbacks<AlarmProfile>,
        EventReceiver {

	private static final String DEBUG_TAG = BaseMainActivity.class.getSimpleName();

	/**
	 * initLoader in startLoader and restartLoader in onRestart both use this id, so they act on
	 * the same loader.
	 */
	private static final int CURSOR_LOADER_ID = 2;
	/**
	 * 20 * 1000 ms, so 20 seconds without a touch-down.
	 */
	private static final long DELAY_DIM_SCREEN = 20 * 1000L;
	/**
	 * Target brightness for mDimScreenTask; a brightness already below this value is left as it
	 * is.
	 */
	private static final float DEFAULT_DIM_SCREEN_BRIGHTNESS = 0.3f;

	/**
	 * Keyed by Theme.getIndex; the TreeMap keeps ascending index order, which is also the order
	 * the sidebar receives.
	 */
	private Map<Integer, Theme> mThemeInventoryMap;
	private AbstractClockFragment mClockFragment;

	private DrawerLayout mDrawerSidebar;
	private BookmarkView mBookmark;

	/**
	 * Mirrors the last keepScreenOn call and gates the dim countdown in onResume and
	 * dispatchTouchEvent.
	 */
	private boolean mScreenAlwaysOn;
	private Handler mHandler;
	private AppSettings mAppSettings;
	private SimpleReviewPopupManager mReviewPopupManager;
	/**
	 * Stays null until onLoadFinished first runs.
	 */
	private AlarmProfile mDisplayedAlarmProfile;

	// --- Overridden methods ---

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_sidebar);

		mHandler = new Handler();
		// On recreation the launch's theme extra was already applied, so the saved theme is used
		if (savedInstanceState != null) {
			getIntent().removeExtra("theme");
		}

		// Order matters here. The inventory must exist before the sidebar and clock fragments read
		// it. mClockFragment is set before the loader starts, so onLoadFinished can update it.
		// mAppSettings is read in onStart, so a change made in the settings screen applies when
		// the clock comes back.
		restoreBrightnessLevel();
		initThemeInventory();
		initReviewPopup();
		initSidebarFragment();
		initThemeClockFragment();
		initSidebarDrawer();
		startLoader();

		registerEventReceiver();

		launchWidgetUpdateTask();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the profile when the activity comes back from being stopped, so an alarm changed
		// elsewhere in the meantime shows on the clock.
		getLoaderManager().restartLoader(CURSOR_LOADER_ID, null, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		requestImmersive(true);
		// Settings are read before registerChargeStateReceiver and the keep-on decision, because
		// both depend on the screen mode.
		initAppSettings();
		registerChargeStateReceiver();
		// ALWAYS keeps the screen on whatever the power state; CHARGING keeps it on only while AC,
		// USB or wireless power is connected; any other mode clears the flags.
		keepScreenOn(ScreenMode.ALWAYS.equals(mAppSettings.getScreenMode()) ||
				(ScreenMode.CHARGING.equals(mAppSettings.getScreenMode()) && isPowerConnected()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mScreenAlwaysOn) {
			// The dim countdown runs only while the screen is kept on.
			mHandler.postDelayed(mDimScreenTask, DELAY_DIM_SCREEN);
		}
	}

	@Override
	protected void onPause() {
		// Removed so a pending dim cannot fire while the activity is paused.
		mHandler.removeCallbacks(mDimScreenTask);
		super.onPause();
	}

	@Override
	protected void onStop() {
		saveBrightnessLevel();
		// Uses the same mAppSettings object that onStart registered with, so the unregister check
		// matches the register check.
		unregisterChargeStateReceiver();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterEventReceiver();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A value of -1 means the intent has no theme extra, and then the current clock stays.
		int clockId = intent.getIntExtra("theme", -1);
		if(clockId >= 0) {
			changeClockFragment(clockId);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch-down restarts the 20-second countdown and restores the saved brightness,
		// undoing an earlier dim.
		if (mScreenAlwaysOn && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mDimScreenTask);
			mHandler.postDelayed(mDimScreenTask, DELAY_DIM_SCREEN);
			restoreBrightnessLevel();
        }
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (mDrawerSidebar.isDrawerOpen(Gravity.START)) {
            mDrawerSidebar.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
	}

	// --- Loader methods ---

	@Override
	public Loader<AlarmProfile> onCreateLoader(int i, Bundle bundle) {
		return new NextActiveAlarmProfileLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<AlarmProfile> loader, AlarmProfile mostRecentAlarm) {
		// The profile is stored before the fragment is told, so a read through
		// getDisplayedAlarmProfile during updateNextAlarmValue sees the new value.
		mDisplayedAlarmProfile = mostRecentAlarm;
		if(mClockFragment != null) {
			mClockFragment.updateNextAlarmValue();
		}
	}

	@Override
	public void onLoaderReset(Loader<AlarmProfile> loader) {
	}

	// --- Event receiver ---

	@Subscribe
	public void handleThemeChangeEvent(ThemeChangeEvent event) {
		// The fragment swap waits 300 ms while the drawer close starts at once; the runnable
		// carries the theme id from the event.
		mHandler.postDelayed(new ClockFragmentChangeTask(event.themeId), 300);
		mDrawerSidebar.closeDrawer(Gravity.START);
	}

	// --- Member methods ---

	void requestImmersive(boolean immersive) {
		// Immersive mode hides both the navigation bar and the status bar, with sticky immersive
		// added from KitKat; otherwise only the layout flags are set, so the content keeps the
		// same stable layout.
		int visibility;
		if(immersive) {
			visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
	        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        }
		} else {
			visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		
        getWindow().getDecorView().setSystemUiVisibility(visibility);
	}

	AlarmProfile getDisplayedAlarmProfile() {
		return mDisplayedAlarmProfile;
	}

	SimpleReviewPopupManager getReviewPopupManager() {
		return mReviewPopupManager;
	}

	Animator getBookmarkViewAnimator(final AnimationDirection direction) {
		// IN slides translationX from minus the width to 0 and OUT from 0 to minus the width; for
		// a width of 48 px, IN goes from -48 to 0. The width is read when the animator is built,
		// so a view with width 0 would not move.
		float fromXDelta = direction == AnimationDirection.IN? -mBookmark.getWidth() : 0;
		float toXDelta = direction == AnimationDirection.IN? 0 : -mBookmark.getWidth();

		ObjectAnimator outAnimator = ObjectAnimator.ofFloat(
				mBookmark,
				View.TRANSLATION_X,
				fromXDelta,
				toXDelta
		);

		outAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if(AnimationDirection.IN.equals(direction)) {
					// Moves the view off-screen before showing it, so it is not drawn at its
					// resting place before the first frame.
					mBookmark.setTranslationX(-mBookmark.getWidth());
					mBookmark.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(AnimationDirection.OUT.equals(direction)) {
					// OUT leaves the bookmark invisible once it has slid off-screen.
					mBookmark.setVisibility(View.INVISIBLE);
				}
			}
		});
		return outAnimator;
	}

	// --- Private methods ---

	private void startLoader() {
		getLoaderManager().initLoader(CURSOR_LOADER_ID, null, this);
	}

	private void initAppSettings() {
		mAppSettings = XmlPersistenceResolver.toEntity(AppSettings.class);
	}

	private void initReviewPopup() {
		mReviewPopupManager = SimpleReviewPopupManager.newInstance(this);
		mReviewPopupManager.handleActivityLaunch();
	}

	private int retrieveLastSelectedClockId() {
		// Returns 0 when nothing has been stored yet.
		return getPreferences(MODE_PRIVATE).getInt("last_clock_index", 0);
	}

	private void saveLastSelectedThemeId(int themeId) {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt("last_clock_index", themeId).apply();
	}

	private void initThemeInventory() {
        mThemeInventoryMap = new TreeMap<>();
        for (Theme theme : Theme.displayThemes()) {
            mThemeInventoryMap.put(theme.getIndex(), theme);
        }
    }

	private void initSidebarDrawer() {
		mBookmark = (BookmarkView) findViewById(R.id.bookmark);
		mBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDrawerSidebar.openDrawer(Gravity.START);
			}
		});
		mDrawerSidebar = (DrawerLayout) findViewById(R.id.container_drawer);
		mDrawerSidebar.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			// The drawer width is read once, when the listener is created, and passed to the
			// bookmark on every slide.
			private int mSidebarWidth = getResources().getDimensionPixelSize(R.dimen.sidebar_drawer_width);
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				Log.d(DEBUG_TAG, "onDrawerSlide called with offset = " + slideOffset);
				mBookmark.slide(slideOffset, mSidebarWidth);
			}
		});
	}

	private void initSidebarFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		// On recreation the fragment manager restores the existing sidebar, so a new one is added
		// only when the container is empty.
		if (fragmentManager.findFragmentById(R.id.container_sidebar) == null) {
			Bundle args = new Bundle();
			// Passed as an ArrayList so the Bundle can hold it as a Serializable, in the map's
			// index order.
			args.putSerializable(
                    "theme_inventory",
                    new ArrayList<>(mThemeInventoryMap.values())
            );
			SidebarFragment fragment = new SidebarFragment();
			fragment.setArguments(args);
			fragmentManager.beginTransaction().replace(R.id.container_sidebar, fragment).commit();
		}
	}
	
	private void initThemeClockFragment() {
		// A theme extra in the launch intent wins and is stored; without it the last stored id is
		// used, or 0 if none was stored.
		int themeId = getIntent().getIntExtra("theme", -1);
		if(themeId < 0) {
			themeId = retrieveLastSelectedClockId();
		} else {
			saveLastSelectedThemeId(themeId);
		}
		mClockFragment = createThemeClockFragment(themeId);
		// Unlike the sidebar, the clock fragment is replaced on every onCreate, recreation
		// included.
		getFragmentManager().beginTransaction().replace(R.id.container_main_content, mClockFragment).commit();
	}
	
	private AbstractClockFragment createThemeClockFragment(int themeId) {
		// themeId must be a key of the inventory, because the result is used without a null check.
		Theme selectedTheme = mThemeInventoryMap.get(themeId);
		AbstractClockFragment newClockFragment = selectedTheme.getDefinition(this).getHomeViewFragment();
		Bundle args = new Bundle();
		args.putSerializable("theme", selectedTheme);
		newClockFragment.setArguments(args);
		return newClockFragment;
	}
	
	private void changeClockFragment(int themeId) {
		// Asking for the theme already shown does nothing, so no fade and no write to preferences.
		if (mClockFragment != null && mClockFragment.getThemeIndex() == themeId) {
			return;
		}

		mClockFragment = createThemeClockFragment(themeId);
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
				.replace(R.id.container_main_content, mClockFragment)
				.commitAllowingStateLoss();
		saveLastSelectedThemeId(themeId);
	}

	/**
	 * Both window flags are set or cleared together, and mScreenAlwaysOn follows them.
	 */
	private void keepScreenOn(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        mScreenAlwaysOn = true;
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mScreenAlwaysOn = false;
		}
	}
	
	private boolean isPowerConnected() {
		// Registering a null receiver returns the sticky battery-changed intent without
		// registering anything, or null when there is none.
		Intent intent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent == null) {
			return false;
		}
		
		// A missing extra gives -1, which counts as not connected; wireless counts only above
		// Jelly Bean.
		int batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean state = batteryPlugged == BatteryManager.BATTERY_PLUGGED_AC
                        || batteryPlugged == BatteryManager.BATTERY_PLUGGED_USB;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            state = state || batteryPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
		return state;
	}

	private void restoreBrightnessLevel() {
		BrightnessManager.INSTANCE.restore(this);
	}

	private void saveBrightnessLevel() {
		BrightnessManager.INSTANCE.save();
	}

	private void registerEventReceiver() {
		EventBus.INSTANCE.registerReceiver(this);
	}

	private void unregisterEventReceiver() {
		EventBus.INSTANCE.unregisterReceiver(this);
	}

	private void registerChargeStateReceiver() {
		// The receiver is registered only in CHARGING mode; in the other modes the decision from
		// onStart stays until the next start.
		if(ScreenMode.CHARGING.equals(mAppSettings.getScreenMode())) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			registerReceiver(mChargeStateReceiver, intentFilter);
		}
	}

	private void unregisterChargeStateReceiver() {
		if (ScreenMode.CHARGING.equals(mAppSettings.getScreenMode())) {
			unregisterReceiver(mChargeStateReceiver);
		}
	}

	private void launchWidgetUpdateTask() {
		WidgetUpdateControlTask task = new WidgetUpdateControlTask();
		task.execute();
	}

	private BroadcastReceiver mChargeStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
			// Any action other than power connected, that is a disconnect, turns keep-on off.
			boolean powerConnected = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
            keepScreenOn(powerConnected);
        }
    };

	private Runnable mDimScreenTask = new Runnable() {
		@Override
		public void run() {
			// Only ever lowers brightness: 0.8 drops to 0.3, while 0.2 is left unchanged.
			float currentBrightness = BrightnessManager.INSTANCE.retrieve(BaseMainActivity.this);
			if (currentBrightness >= DEFAULT_DIM_SCREEN_BRIGHTNESS) {
				BrightnessManager.INSTANCE.apply(DEFAULT_DIM_SCREEN_BRIGHTNESS, BaseMainActivity.this);
			}
		}
	};

	// --- Helper classes ---

	private class ClockFragmentChangeTask implements Runnable {
		private int mThemeId;

		public ClockFragmentChangeTask(int themeId) {
			mThemeId = themeId;
		}

		@Override
		public void run() {
			changeClockFragment(mThemeId);
		}
	}
}
