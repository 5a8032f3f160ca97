package ch.garmevio.alarmclock.screens.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.components.GhostlySeekbar;
import ch.garmevio.alarmclock.internal.SystemUtils;
import ch.garmevio.alarmclock.managers.BrightnessManager;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.screens.alarmlist.AlarmDataActivity;
import ch.garmevio.alarmclock.screens.settings.AppSettingsActivity;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.definitions.ThemeDefinition;
import ch.garmevio.alarmclock.util.AnimationDirection;
import ch.garmevio.alarmclock.util.Constants;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.common.reviewpopup.ReviewPopupButton;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Fragment of the main activity, that displays the clock
 *
 */
public abstract class AbstractClockFragment extends Fragment implements View.OnClickListener, Constants.BundleKeys {

	protected MainActivity mParentActivity;

	protected TextView mTxtCurrentDate;

  	/** Next Alarm textbox */
	private TextView mTxtNextAlarm;

  	/** Theme name */
	private TextView mTxtThemeName;

	/** Clock container view (contains the DateTime view) */
	protected ViewGroup mContainerClock;

	/** Alarm button container */
	private View mContainerAlarmButton;

	/** Brightness control container */
	private View mContainerBrightness;

	/** Overlay containing the clickable areas to bring up buttons&seekbar */
	private View mContainerOverlay;

	/** Brightness seekbar */
	protected GhostlySeekbar mSeekbarBrightness;

  	/** Settings button */
	private ImageButton mBtnSettings;

	/** Brightness button */
	private ImageButton mBtnBrightness;

  	/** Info button */
	private ImageButton mBtnInfo;

	/**
	 * Holds the info button and, when due, the review popup button.
	 */
	private ViewGroup mContainerBtnInfo;

  	/** Review popup button */
	private ReviewPopupButton mBtnReviewPopup;

	/** The master animator of the whole screen (houses all the value animators) */
	private AnimatorSet mAnimatorButtons;

	/**
	 * Next-alarm text shown while the buttons are hidden. It fades opposite to them.
	 */
	protected TextView mTxtNextAlarmFSM;

	// Constants
	private static final int DURATION_ANIMATE_IN = 500; /*ms*/
	private static final int DURATION_ANIMATE_OUT = 1000; /*ms*/
	private static final int DURATION_ANIMATE_OUT_IMMEDIATE = 50; /*ms*/
	private static final int DURATION_TIMER = 1000; /*ms*/
	private static final int DURATION_HIDE_DELAY = 3000; /*ms*/
	private static final String DEBUG_TAG = AbstractClockFragment.class.getSimpleName();

	// Keys of the view dimensions map
	private static final String KEY_SEEKBAR_HEIGHT = "seekbar_height";
	private static final String KEY_CLOCK_MAX_HEIGHT = "clock_max_height";
	private static final String KEY_CLOCK_MAX_WIDTH = "clock_max_width";

	protected Resources mResources;
	protected ThemeDefinition mThemeDefinition;
	/**
	 * Filled once after the first layout. Holds the seekbar height and the clock size limits in
	 * pixels.
	 */
	private Map<String, Integer> mViewDimensionsMap;

	private Handler mHandler;

  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mViewDimensionsMap = new HashMap<>(3);

		// Extract the theme from the bundle
		Bundle args = getArguments();
		if (args != null && args.containsKey("theme")) {
			// mParentActivity is already set here because onAttach() runs before onCreate().
			// mThemeDefinition stays null without a "theme" argument, and onCreateView() would
			// then fail.
			mThemeDefinition = ((Theme)args.getSerializable("theme")).getDefinition(mParentActivity);
		}
	}

  	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  		// Inflate the layout with proper scheme and theme definition
  		View view = inflater.inflate(mThemeDefinition.getHomeViewLayout(), container, false);
  		findViews(view);
  		registerListeners();
  		setupTheme(view);
  		return view;
  	}

  	@Override
  	public void onAttach(Activity activity) {
  		super.onAttach(activity);
  		mParentActivity = (MainActivity) activity;
  		mResources = getResources();
  	}

	@Override
	public void onStart() {
		super.onStart();

		// Set proper time and am/pm on time textviews
		setInitialTime();
	}

  	@Override
  	public void onResume() {
  		super.onResume();
  		// Starts the tick chain. Each tick calls changeTime(), which posts the next tick one
  		// second later.
  		mHandler.postDelayed(mTimeTickTask, DURATION_TIMER);
  		if (areButtonsVisible()) {
  			// Buttons still showing after a resume get a new auto-hide, since onPause() removed
  			// the earlier one.
  			mHandler.postDelayed(mHideButtonsTask, DURATION_HIDE_DELAY);
  		}
		Log.d(DEBUG_TAG, "Calling updateNextAlarmValue() from onResume fragment");
		updateNextAlarmValue();
		setupReviewPopupButton();
  	}

  	@Override
  	public void onPause() {
  		// Both tasks are dropped so none of them runs while paused.
  		mHandler.removeCallbacks(mTimeTickTask);
  		mHandler.removeCallbacks(mHideButtonsTask);
  		super.onPause();
  	}

  	@Override
  	public void onStop() {
  		// If activity was not finished (i.e. user did not click the back key instead)
  		if (!mParentActivity.isFinishing()) {
  			if (isSeekbarVisible()) {
  				animateSeekbar(AnimationDirection.OUT, true);
  			}
  			animateViews(AnimationDirection.OUT, true);
  		}
  		super.onStop();
  	}

	@Override
	public void onClick(View view) {
		Log.d(DEBUG_TAG, "onClick called");
		switch (view.getId()) {
			case R.id.container_alarm_button :
				// Launch the alarm list activity
				Intent alarmListIntent = new Intent(mParentActivity, AlarmDataActivity.class);
				startActivity(alarmListIntent);
				break;
			case R.id.btn_brightness :
				// Show brightness seekbar
				mHandler.removeCallbacks(mHideButtonsTask);
				animateSeekbar(AnimationDirection.IN, false);
				break;
			case R.id.btn_settings :
				// Launch the settings activity
				Intent settingsIntent = new Intent(mParentActivity, AppSettingsActivity.class);
				startActivity(settingsIntent);
				break;
			case R.id.btn_info :
				// Start about box
				Intent aboutBoxIntent = new Intent(mParentActivity, AboutBox.class);
				startActivity(aboutBoxIntent);
				break;
			case R.id.review_popup_view_id:
				animateReviewPopupButton();
				break;
		}
	}

	/** Do any necessary processing after layout inflation is done */
	protected void doAfterLayout() {
		// Calculate and set dimensions of some interesting views
		fillViewDimensionsMap();

		// Set final height to seekbar
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeekbarBrightness.getLayoutParams();
		// Relies on fillViewDimensionsMap() above. The map holds boxed Integers, so a missing key
		// would throw on unboxing.
		lp.height = mViewDimensionsMap.get(KEY_SEEKBAR_HEIGHT);
		mSeekbarBrightness.setLayoutParams(lp);

		// Set brightness percentage on seekbar
		float brightnessPercentage = BrightnessManager.INSTANCE.retrieve(mParentActivity);
		mSeekbarBrightness.setPosition(brightnessPercentage);
		// The origin position is the baseline that the ghost drag in OverlayTouchListener measures
		// brightness changes from.
		mSeekbarBrightness.setOriginPosition(brightnessPercentage);
	}

	protected void setupTheme(View view) {
		// Adjust paddings for the system bars
		fixPaddings();

		// Display theme name
		mTxtThemeName.setText(mThemeDefinition.getName().toUpperCase());

		int tintColor = mThemeDefinition.getHomeViewTintColor();

		// Setup date display
		mTxtCurrentDate.setText(DateTime.now().toString("EEE, d MMMM", mResources.getConfiguration().locale));
		mTxtCurrentDate.setTextColor(tintColor);
		mTxtCurrentDate.setAlpha(mThemeDefinition.getHomeViewDateInfoTransparency());

		// Setup alarm info display (tint the icon with the theme color)
		Drawable icon = mResources.getDrawable(R.drawable.img_next_alarm).mutate();
		icon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		mTxtNextAlarmFSM.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mTxtNextAlarmFSM.setTextColor(tintColor);
		mTxtNextAlarmFSM.setAlpha(mThemeDefinition.getHomeViewAlarmInfoTransparency());

		// Setup seekbar style
		mSeekbarBrightness.setColorMode(mThemeDefinition.getHomeViewSeekbarColorMode());
	}

	protected abstract void setInitialTime();

	/**
	 * Subclasses overriding this must call super, or the tick chain stops.
	 */
	protected void changeTime() {
		mHandler.postDelayed(mTimeTickTask, DURATION_TIMER);
	}

	protected void findViews(View view) {
		mBtnBrightness = (ImageButton)view.findViewById(R.id.btn_brightness);
		mBtnInfo = (ImageButton)view.findViewById(R.id.btn_info);
		mBtnSettings = (ImageButton)view.findViewById(R.id.btn_settings);
		mSeekbarBrightness = (GhostlySeekbar) view.findViewById(R.id.seekbar_brightness);
		mContainerClock = (ViewGroup) view.findViewById(R.id.container_clock);
		mContainerAlarmButton = view.findViewById(R.id.container_alarm_button);
		mContainerBrightness = view.findViewById(R.id.container_brightness_control);
		mContainerOverlay = view.findViewById(R.id.container_command_overlay);
		mTxtNextAlarm = (TextView) view.findViewById(R.id.txt_next_alarm);
		mTxtThemeName = (TextView) view.findViewById(R.id.txt_theme_name);
		mTxtCurrentDate = (TextView) view.findViewById(R.id.txt_current_date);
		mTxtNextAlarmFSM = (TextView) view.findViewById(R.id.txt_next_alarm_fsm);
		mContainerBtnInfo = (ViewGroup) view.findViewById(R.id.container_btn_info);
	}

	protected void registerListeners() {
		mContainerAlarmButton.setOnClickListener(this);
		mBtnBrightness.setOnClickListener(this);
		mBtnInfo.setOnClickListener(this);
		mBtnSettings.setOnClickListener(this);
		mContainerOverlay.setOnClickListener(this);
		mContainerOverlay.setOnTouchListener(new OverlayTouchListener());
		mSeekbarBrightness.setOnSmartSeekBarChangeListener(mSeekbarChangeListener);
		mContainerClock.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	int getThemeIndex() {
		return mThemeDefinition.getIndex();
	}

	/** Set text to next alarm textview */
	void updateNextAlarmValue() {
		AlarmProfile nextAlarmProfile = mParentActivity.getDisplayedAlarmProfile();
		if (nextAlarmProfile == null) {
			String info = mResources.getString(R.string.txt_no_active_alarms);
			mTxtNextAlarm.setText(info);
			mTxtNextAlarmFSM.setText(info);
		} else {
			// Date
			String nextLabel = mResources.getString(R.string.txt_alarm);
			String nextDateTime = Tools.formatMessage(R.string.txt_alarm_at,
					new Object[]{TimeUtils.getFormattedNextExecutionDay(nextAlarmProfile.getTimeSettings().getNextExecution(),
							false, mResources),
					nextAlarmProfile.getTimeSettings().getExecutionTime().toString(TimeUtils.getTimeFormat())});
			// Label and date/time go on separate lines.
			mTxtNextAlarm.setLines(2);
			mTxtNextAlarm.setText(nextLabel + "\n" + nextDateTime);
			mTxtNextAlarmFSM.setText(nextDateTime);
		}
	}

	private void setupReviewPopupButton() {
		if (mParentActivity.getReviewPopupManager().isVisible()) {
			mBtnInfo.setVisibility(View.GONE);
			// Remove a button added on an earlier resume before adding a new one
			if (mBtnReviewPopup != null) {
				mContainerBtnInfo.removeView(mBtnReviewPopup);
			}
			// A fresh button is built on every resume while the popup is due.
			mBtnReviewPopup = new ReviewPopupButton(mParentActivity);
			mBtnReviewPopup.setOnClickListener(this);
			mBtnReviewPopup.setId(R.id.review_popup_view_id);
			mContainerBtnInfo.addView(mBtnReviewPopup);
		} else {
			mBtnInfo.setVisibility(View.VISIBLE);
			if (mBtnReviewPopup != null) {
				mContainerBtnInfo.removeView(mBtnReviewPopup);
			}
		}
	}

	private void animateReviewPopupButton() {
		if (mBtnReviewPopup == null) {
			return;
		}
		// A second tap while the button fades out is not handled again
		mBtnReviewPopup.setOnClickListener(null);

		// Prepare animators
		Animator animatorOut = ObjectAnimator.ofFloat(mBtnReviewPopup, View.ALPHA, 1.0F, 0.0F).setDuration(200);
		animatorOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// These handlers read the field when the animation ends. The field is nulled so
				// later resumes do not remove the button again.
				mBtnReviewPopup.setVisibility(View.GONE);
				mContainerBtnInfo.removeView(mBtnReviewPopup);
				mBtnReviewPopup = null;
			}
		});
		Animator animatorIn = ObjectAnimator.ofFloat(mBtnInfo, View.ALPHA, 0.0F, 1.0F).setDuration(200);
		animatorIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mBtnInfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The manager is told about the click only after the info button has fully
				// returned.
				mParentActivity.getReviewPopupManager().handleClick();
			}
		});

		// Put them together
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorOut, animatorIn);
		set.start();
	}

	/**
	 * Animate alarm button and brightness controls, depending on the chosen Direction
	 * @param direction The direction in which to animate in/out
	 * @param immediate True to show in/out immediately, False to animate in/out as usual
	 */
	private void animateViews(AnimationDirection direction, boolean immediate) {
		// Prepare list of animators
		List<Animator> animators = new ArrayList<>();

		// Buttons, positioned in corners
		animators.add(prepareButtonAnimator(mBtnSettings, direction, -1, -1));
		// The fractions place each view in its corner: settings top-left, info top-right,
		// brightness bottom-right, alarm bottom-left. Each one slides toward its own corner on OUT
		// and out of it on IN.
		animators.add(prepareButtonAnimator(mContainerBtnInfo, direction, 1, -1));
		animators.add(prepareButtonAnimator(mContainerBrightness, direction, 1, 1));
		animators.add(prepareButtonAnimator(mContainerAlarmButton, direction, -1, 1));

		// Some text info
		animators.add(prepareSimpleFadeAnimator(mTxtThemeName, direction));
		// Date and next-alarm text use the reversed direction, so they fade in while the buttons
		// leave and fade out while the buttons return.
		animators.add(prepareSimpleFadeAnimator(mTxtCurrentDate, direction.reverse()));
		animators.add(prepareSimpleFadeAnimator(mTxtNextAlarmFSM, direction.reverse()));

		// Bookmark bar
		animators.add(mParentActivity.getBookmarkViewAnimator(direction));

		// Clock movement
		if (isClockShrinkable()) {
			animators.add(prepareClockAnimator(mContainerClock, direction));
		}

		// Determine how much time these animations should take
		int duration = immediate ?
				DURATION_ANIMATE_OUT_IMMEDIATE :
					(AnimationDirection.IN.equals(direction)) ? DURATION_ANIMATE_IN : DURATION_ANIMATE_OUT;

		// Put all animations together in one set
		mAnimatorButtons = new AnimatorSet();
		mAnimatorButtons.playTogether(animators);
		mAnimatorButtons.setDuration(duration);
		// OUT always waits 400 ms before starting, even the 50 ms immediate variant used from
		// onStop().
		mAnimatorButtons.setStartDelay(AnimationDirection.OUT.equals(direction) ? 400 : 0);
		mAnimatorButtons.start();

		// Activate Immersive mode if animating out
		if (AnimationDirection.OUT.equals(direction)) {
			// Going OUT asks for immersive mode. The end of each button's IN asks to leave it.
			mParentActivity.requestImmersive(true);
		}
	}

	/**
	 * Prepare a value animator for a corner button of the Main Activity,
	 * depending on the chosen {@link AnimationDirection} and position.
	 * @param v The view to animate
	 * @param direction The direction
	 * @param xFraction Horizontal fraction, -1=left part, 1=right part
	 * @param yFraction Vertical fraction, -1=top part, 1=bottom part
	 * @return The value animator
	 */
	private Animator prepareButtonAnimator(final View v,
			final AnimationDirection direction,
			int xFraction,
			int yFraction) {

		// The distance a button is translated to
		int extra = mResources.getDimensionPixelSize(R.dimen.activity_main_corner_btn_margin);
		// Slide distance is half of the button size plus margin, on the smaller axis. Example:
		// 120x80 px with a 40 px margin gives min(80, 60) = 60 px.
		int transDist = Math.min((v.getWidth() + extra) / 2, (v.getHeight() + extra) / 2);

		// Determine the interpolator
		BaseInterpolator interpolator = null;

		// Determine final and initial translation and alpha values
		int startX = 0, startY = 0, endX = 0, endY = 0;
		float startAlpha = 0, endAlpha = 0;
		switch (direction) {
			case IN:
				interpolator = new DecelerateInterpolator();
				startX = xFraction * transDist;
				startY = yFraction * transDist;
				endAlpha = 1;
				break;
			case OUT:
				interpolator = new AccelerateInterpolator();
				endX = xFraction * transDist;
				endY = yFraction * transDist;
				startAlpha = 1;
				break;
		}

		// Animate translation as well as alpha
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(interpolator);

		Animator alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", startAlpha, endAlpha);
		Animator translationXAnimator = ObjectAnimator.ofFloat(v, "translationX", startX, endX);
		Animator translationYAnimator = ObjectAnimator.ofFloat(v, "translationY", startY, endY);
		set.playTogether(alphaAnimator, translationXAnimator, translationYAnimator);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (AnimationDirection.IN.equals(direction)) {
					v.setVisibility(View.VISIBLE);
				}
				// The overlay ignores taps while buttons move, so a second tap cannot start an
				// overlapping animation. It is re-enabled when the set ends.
				mContainerOverlay.setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (AnimationDirection.OUT.equals(direction)) {
					// Resets the properties to their resting values once the view is GONE.
					v.setVisibility(View.GONE);
					v.setTranslationX(0);
					v.setTranslationY(0);
					v.setAlpha(1.0f);
				} else {
					// Request Immersive mode again
					mParentActivity.requestImmersive(false);
				}
				// Hide buttons automatically after the alarm button was animated in
				if (v == mContainerAlarmButton && AnimationDirection.IN.equals(direction)) {
					mHandler.postDelayed(mHideButtonsTask, DURATION_HIDE_DELAY);
				}
				mContainerOverlay.setClickable(true);
			};
		});
		return set;
	}

	/**
	 * Prepare a value animator for the clock, depending on the chosen {@link AnimationDirection}.
	 * The clock will be scale down or back to normal.
	 * @param v The view to animate
	 * @param direction The direction of the animation
	 * @return The scale animator
	 */
	private Animator prepareClockAnimator(View v, AnimationDirection direction) {
		// Determine final and initial scale factor
		float scaleY = 0.0f, scaleX = 0.0f;
		float maxClockHeight = mViewDimensionsMap.get(KEY_CLOCK_MAX_HEIGHT);
		float maxClockWidth = mViewDimensionsMap.get(KEY_CLOCK_MAX_WIDTH);
		// Scale factor that fits the clock inside both limits, taking the tighter axis. Example:
		// limits 800x600 and a clock of 1000x500 give min(0.8, 1.2) = 0.8. Only called when
		// isClockShrinkable() passed, so both map keys exist.
		float sc = Math.min(maxClockHeight * 1.0f / mContainerClock.getHeight(),
				maxClockWidth * 1.0f / mContainerClock.getWidth());
		switch (direction) {
			case IN:
				scaleY = scaleX = 1.0f;
				break;
			// The directions run opposite to the names. IN, when the buttons appear, shrinks the
			// clock from 1.0 to sc. OUT starts at sc and grows back to 1.0.
			case OUT:
				scaleY = scaleX = sc;
				sc = 1.0f;
				break;
			default:
				sc = 0.0f;
				break;
		}

		// Produce animator
		Animator scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", scaleY, sc);
		Animator scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", scaleX, sc);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
		return animatorSet;
	}

	private Animator prepareSimpleFadeAnimator(final View v, final AnimationDirection direction) {
		float startAlpha = 0.0f;
		float endAlpha = 0.0f;
		BaseInterpolator interpolator = null;
		switch (direction) {
			case IN :
				endAlpha = 1;
				// Date and next-alarm text fade in only up to the theme's transparency, matching
				// setupTheme().
				if (v == mTxtCurrentDate) {
					endAlpha = mThemeDefinition.getHomeViewDateInfoTransparency();
				} else if (v == mTxtNextAlarmFSM) {
					endAlpha = mThemeDefinition.getHomeViewAlarmInfoTransparency();
				}
				interpolator = new AccelerateInterpolator();
				break;
			case OUT :
				// Starts from the current alpha so a fade-out never jumps to full opacity first.
				startAlpha = v.getAlpha();
				interpolator = new DecelerateInterpolator();
				break;
		}
		Animator animator = ObjectAnimator.ofFloat(v, "alpha", startAlpha, endAlpha);
		animator.setInterpolator(interpolator);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (AnimationDirection.IN.equals(direction)) {
					v.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (AnimationDirection.OUT.equals(direction)) {
					// INVISIBLE keeps the view's layout space, unlike GONE used for the buttons.
					v.setVisibility(View.INVISIBLE);
				}
			}
		});
		return animator;
	}

	/**
	 * Animate the seekbar away or towards the screen
	 * @param direction {@link AnimationDirection#IN} to animate in, {@link AnimationDirection#OUT} to animate out
	 * @param immediate Whether to animate immediately or normally
	 */
	private void animateSeekbar(final AnimationDirection direction, boolean immediate) {
		int height = mSeekbarBrightness.getHeight();
		float startAlpha = 1, endAlpha = 0;
		int targetY = height;
		int startY = 0;
		switch (direction) {
			case IN:
				startAlpha = 0;
				endAlpha = 1;
				startY = height;
				targetY = 0;
				break;
			case OUT:
				break;
			default:
				startAlpha = 0;
				targetY = 0;
				break;
		}
		AnimatorSet set = new AnimatorSet();
		Animator translate = ObjectAnimator.ofFloat(mSeekbarBrightness, "translationY", startY, targetY);
		Animator fade = ObjectAnimator.ofFloat(mSeekbarBrightness, "alpha", startAlpha, endAlpha);
		set.playTogether(translate, fade);
		// Immediate means 5 ms instead of 200 ms.
		set.setDuration(immediate ? 5 : 200);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (AnimationDirection.IN.equals(direction)) {
					mSeekbarBrightness.setVisibility(View.VISIBLE);
					// The brightness button and the seekbar never show together; OUT restores the
					// button.
					mBtnBrightness.setVisibility(View.GONE);
				}
				// Blocks overlay taps during the seekbar animation, as the button animators do.
				mContainerOverlay.setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (AnimationDirection.OUT.equals(direction)) {
					mSeekbarBrightness.setVisibility(View.GONE);
					mBtnBrightness.setVisibility(View.VISIBLE);
					// NONE lets a later vertical drag revive the seekbar in GHOST mode, since
					// ACTION_MOVE only starts from NONE.
					mSeekbarBrightness.setDisplayMode(GhostlySeekbar.DisplayMode.NONE);
					mSeekbarBrightness.setTranslationY(0);
					mSeekbarBrightness.setAlpha(1.0f);
				} else {
					mSeekbarBrightness.setDisplayMode(GhostlySeekbar.DisplayMode.NORMAL);
				}
				mContainerOverlay.setClickable(true);
			}
		});
		set.start();
	}

	/** Determines if the clock needs shrinking */
	private boolean isClockShrinkable() {
		// && binds tighter than ||, so either dimension being too large is enough. This stays
		// false until fillViewDimensionsMap() has filled the keys after the first layout.
		return mViewDimensionsMap.containsKey(KEY_CLOCK_MAX_HEIGHT)
				&& mContainerClock.getHeight() > mViewDimensionsMap.get(KEY_CLOCK_MAX_HEIGHT)
				|| mViewDimensionsMap.containsKey(KEY_CLOCK_MAX_WIDTH)
				&& mContainerClock.getWidth() > mViewDimensionsMap.get(KEY_CLOCK_MAX_WIDTH);
	}

	/** Determines if the alarm button and brightness controls are visible */
	private boolean areButtonsVisible() {
		return mContainerAlarmButton.getVisibility() == View.VISIBLE;
	}

	/** Determines if the seekbar is visible */
	private boolean isSeekbarVisible() {
		return mSeekbarBrightness.getVisibility() == View.VISIBLE;
	}

	/** Calculates the seekbar height and the maximum clock dimensions */
	private void fillViewDimensionsMap() {
		// Calculate seekbar height
		int clockContainerParentHeight = ((View)mContainerClock.getParent()).getHeight();
		int clockContainerParentWidth = ((View)mContainerClock.getParent()).getWidth();
		int statusbarHeight = mResources.getDimensionPixelSize(R.dimen.status_bar_height);
		int navigationbarHeight = mResources.getDimensionPixelSize(R.dimen.navigation_bar_height);
		int cornerButtonMargin = mResources.getDimensionPixelSize(R.dimen.activity_main_corner_btn_margin);
		int cornerButtonHeight = mResources.getDimensionPixelSize(R.dimen.activity_main_corner_btn_height);
		// Seekbar space is the parent height minus one button row, three margins and the status
		// bar. Example: 1800 - 150 - 3*30 - 75 = 1485 px. Subtracting a 144 px navigation bar
		// leaves 1341 px.
		int totalVerticalSpace = clockContainerParentHeight - cornerButtonHeight - cornerButtonMargin * 3 - statusbarHeight;
		// Same condition fixPaddings() uses for bottom padding, so the seekbar height matches the
		// padded area.
		boolean padBottom = SystemUtils.hasNavigationBar()
				&& (   Tools.isOrientationPortrait()
					|| mResources.getConfiguration().smallestScreenWidthDp >= 600);
		mViewDimensionsMap.put(KEY_SEEKBAR_HEIGHT, padBottom ? totalVerticalSpace - navigationbarHeight : totalVerticalSpace);

		// Calculate clock maximum dimensions
		mViewDimensionsMap.put(KEY_CLOCK_MAX_HEIGHT,
				clockContainerParentHeight - cornerButtonHeight * 2 - cornerButtonMargin * 4);
		mViewDimensionsMap.put(KEY_CLOCK_MAX_WIDTH,
				clockContainerParentWidth - cornerButtonHeight * 2 - cornerButtonMargin * 4);
	}

	/** Fixes the padding of the root view and the overlay for the status and navigation bars */
	private void fixPaddings() {

		// Booleans for the sake of clarity
		boolean hasNavigationBar = SystemUtils.hasNavigationBar();
		boolean isPortrait = Tools.isOrientationPortrait();
		// Tablets are treated as sw600dp or wider.
		boolean isTablet = mResources.getConfiguration().smallestScreenWidthDp >= 600;

		// Generate padding values
		int padTop = mResources.getDimensionPixelSize(R.dimen.status_bar_height);
		// Right padding applies only to phones in landscape with a navigation bar. Bottom padding
		// applies in portrait or on tablets.
		int padRight = isPortrait ? 0 : mResources.getDimensionPixelSize(R.dimen.navigation_bar_width);
		int padBottom = (isPortrait || isTablet) ? mResources.getDimensionPixelSize(R.dimen.navigation_bar_height) : 0;

		// Set paddings
		View rootView = (View)mContainerClock.getParent();
		rootView.setPadding(
			0,
			padTop,
			hasNavigationBar && !isPortrait && !isTablet ? padRight : 0,
			hasNavigationBar && (isPortrait || isTablet) ? padBottom : 0);

		// The overlay gets the same padding as the root view.
		mContainerOverlay.setPadding(
			0,
			padTop,
			hasNavigationBar && !isPortrait && !isTablet ? padRight : 0,
			hasNavigationBar && (isPortrait || isTablet) ? padBottom : 0);
	}

	/** Runnable that hides the buttons automatically */
  	private Runnable mHideButtonsTask = new Runnable() {
		@Override
		public void run() {
			animateViews(AnimationDirection.OUT, false);
		}
	};

	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
    	    // The listener is removed before the work so doAfterLayout() runs only once. Later
    	    // layouts must not reset the seekbar height or its position.
    	    mContainerClock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			doAfterLayout();
    	}
    };

	/** Timer for the seconds tick */
	private Runnable mTimeTickTask = new Runnable() {
		@Override
		public void run() {
			changeTime();
		}
	};

	/** Smart Seekbar Change Listener */
	private SmartSeekBar.OnSmartSeekBarChangeListener mSeekbarChangeListener = new SmartSeekBar.OnSmartSeekBarChangeListener() {
		@Override
		public void onChange(double newPercentage) {
			// Every change is both applied and stored.
			BrightnessManager.INSTANCE.applyAndStore((float)newPercentage, mParentActivity);
		}
	};

	/** Overlay touch listener */
	private class OverlayTouchListener implements View.OnTouchListener, Constants.Tolerance {

		private float mStartX;
		private float mStartY;
		private float mDeltaX;
		private float mDeltaY;
		private long mStartMillis;
		private long mDeltaMillis;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartX = event.getX();
					mStartY = event.getY();
					mStartMillis = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					// Check if user actually made a quick single touch
					mDeltaX = Math.abs(mStartX - event.getX());
					mDeltaY = Math.abs(mStartY - event.getY());
					mDeltaMillis = System.currentTimeMillis() - mStartMillis;
					// A tap means under 400 ms and under 50 px of movement on each axis. Anything
					// longer or further is treated as a drag.
					if (mDeltaMillis < MAX_CLICK_DELAY &&
					    mDeltaX < MAX_CLICK_DEVIATION &&
					    mDeltaY < MAX_CLICK_DEVIATION) {
						simulateClick();
					}

					// Hide the seekbar and make the brightness button visible again, if in GHOST mode
					if (GhostlySeekbar.DisplayMode.GHOST.equals(mSeekbarBrightness.getDisplayMode())) {
						mSeekbarBrightness.setDisplayMode(GhostlySeekbar.DisplayMode.NONE);
						mSeekbarBrightness.setVisibility(View.INVISIBLE);
						mContainerBrightness.setVisibility(View.INVISIBLE);
						mBtnBrightness.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mDeltaX = Math.abs(mStartX - event.getX());
					mDeltaY = Math.abs(mStartY - event.getY());
					// If user moved finger vertically and buttons are hidden, show seekbar
					if (mDeltaX < MAX_CLICK_DEVIATION /* No horizontal drag! */
							&& mDeltaY > MAX_CLICK_DEVIATION	/* Vertical drag only! */
							&& GhostlySeekbar.DisplayMode.NONE.equals(mSeekbarBrightness.getDisplayMode()) /* Don't revive seekbar if it's currently fading out! */
							&& !areButtonsVisible()) { /* Only if buttons are hidden! */
						mSeekbarBrightness.setDisplayMode(GhostlySeekbar.DisplayMode.GHOST);
						mBtnBrightness.setVisibility(View.INVISIBLE);
						mSeekbarBrightness.setVisibility(View.VISIBLE);
						mContainerBrightness.setVisibility(View.VISIBLE);
					}
					// Change brightness, if the seekbar is in GHOST mode
					if (GhostlySeekbar.DisplayMode.GHOST.equals(mSeekbarBrightness.getDisplayMode())) {
						float endY = event.getY();
						float viewHeight = mContainerOverlay.getHeight();
						float orgBright = (float) mSeekbarBrightness.getOriginPosition();
						// Dragging up maps linearly from the origin brightness at the touch-down
						// point to 1 at the top edge (y = 0). Dragging down maps from the origin
						// brightness to 0 at the bottom edge. Example: origin 0.5 and start y 400,
						// dragged up to y 200, gives 1 - 200*0.5/400 = 0.75. With view height 1000
						// and start y 400, dragged down to y 700, it gives 0.5*300/600 = 0.25. The
						// min and max keep the result in 0..1.
						float newBright = endY <= mStartY ?
							Math.min(1, 1 - endY * (1 - orgBright) / mStartY) :
							Math.max(0, orgBright * (viewHeight - endY) / (viewHeight - mStartY));
						mSeekbarBrightness.setPosition(newBright);
					}
					break;
			}

			// Returning false lets the overlay's own touch handling, including its click listener,
			// still run.
			return false; // always just return false, to allow further processing of touch events
		}

		/** Handles single click on overlay (to display/hide buttons or seekbar) */
		private void simulateClick() {
			// Three states: seekbar shown, buttons shown, or neither. Closing the seekbar leaves
			// the buttons up, so the hide timer is armed again.
			if (isSeekbarVisible()) {
				// If brightness seekbar is currently visible, fade out brightness seekbar and show buttons
				animateSeekbar(AnimationDirection.OUT, false);
				mHandler.postDelayed(mHideButtonsTask, DURATION_HIDE_DELAY);
			} else if (areButtonsVisible()) {
				// If buttons are currently visible, hide them and cancel the hide buttons delay
				mHandler.removeCallbacks(mHideButtonsTask);
				animateViews(AnimationDirection.OUT, false);
			} else {
				// If buttons and seekbar are both currently invisible, animate buttons in
				animateViews(AnimationDirection.IN, false);
			}
		}
	}
}
