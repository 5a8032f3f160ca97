/*
 * Animates an analog clock face by rotating three hand images. onCreate creates the two maps,
 * onCreateView fills the view map from the layout, and setInitialTime stores and applies absolute
 * angles for the current time. Each changeTime call then advances the stored angles by fixed steps
 * and animates the affected hands. mArrowAngleMap is the state shared by these steps, so angles
 * must be stored before changeTime runs, because createArrowAnimator unboxes them.
 */
package ch.garmevio.alarmclock.screens.main.analog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;
import ch.garmevio.alarmclock.theme.definitions.AnalogThemeDefinition.ArrowType;
import ch.garmevio.alarmclock.util.TimeUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.joda.time.LocalTime;

public abstract class AbstractAnalogClockFragment extends AbstractClockFragment {

	/**
	 * Angle in degrees per hand. It holds the target of the latest animation, not the value on
	 * screen while an animation runs.
	 */
	protected Map<ArrowType, Float> mArrowAngleMap;
	protected Map<ArrowType, ImageView> mArrowViewMap;

	protected AbstractAnalogClockFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// EnumMap iterates in enum declaration order, so hands are processed in a fixed order.
		mArrowAngleMap = new EnumMap<ArrowType, Float>(ArrowType.class);
		mArrowViewMap = new EnumMap<ArrowType, ImageView>(ArrowType.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Each cast assumes the inflated layout defines these ids as ImageViews.
		mArrowViewMap.put(ArrowType.SECONDS,
				(ImageView) view.findViewById(R.id.img_arrow_second));
		mArrowViewMap.put(ArrowType.MINUTES,
				(ImageView) view.findViewById(R.id.img_arrow_minute));
		mArrowViewMap.put(ArrowType.HOURS,
				(ImageView) view.findViewById(R.id.img_arrow_hour));

		return view;
	}

	@Override
	protected void doAfterLayout() {
		super.doAfterLayout();

		final int containerWidth = mContainerClock.getWidth();
		final int containerHeight = mContainerClock.getHeight();
		// The clock is made square and fits both sides with a 10% margin. For an 800x600
		// container, min is 600, giving 540 after truncation to int.
		final int size = (int) (Math.min(containerHeight, containerWidth) * 0.9F);

		// The cast requires the container's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainerClock
				.getLayoutParams();
		params.width = size;
		params.height = size;
		mContainerClock.setLayoutParams(params);
	}

	@Override
	protected void setInitialTime() {
		// Index 0 is the hour angle, 1 the minute angle and 2 the second angle.
		final float[] angles = TimeUtils.computeClockArrowAngles(LocalTime.now());
		mArrowAngleMap.put(ArrowType.SECONDS, angles[2]);
		mArrowAngleMap.put(ArrowType.MINUTES, angles[1]);
		mArrowAngleMap.put(ArrowType.HOURS, angles[0]);

		for (Entry<ArrowType, ImageView> entry : mArrowViewMap.entrySet()) {
			entry.getValue().setRotation(mArrowAngleMap.get(entry.getKey()));
		}
	}

	@Override
	protected void changeTime() {
		super.changeTime();
		final LocalTime currentTime = LocalTime.now();

		List<Animator> list = new ArrayList<Animator>();
		// The seconds hand moves 6 degrees per call, so 60 calls make a full turn.
		list.add(createArrowAnimator(ArrowType.SECONDS));

		// The minute hand moves 1 degree every 10 seconds, which is 6 degrees per minute. At
		// 12:34:20 it moves. At 12:34:00 both the minute and hour hands move, since 34 is even.
		if (currentTime.getSecondOfMinute() % 10 == 0) {
			list.add(createArrowAnimator(ArrowType.MINUTES));
		}

		// The hour hand moves 1 degree every 2 minutes, which is 30 degrees per hour.
		if (currentTime.getMinuteOfHour() % 2 == 0 && currentTime.getSecondOfMinute() == 0) {
			list.add(createArrowAnimator(ArrowType.HOURS));
		}

		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(300L);
		// Hands move one after another for 300 ms each, so a top-of-even-minute tick lasts 900 ms.
		set.playSequentially(list);
		set.start();
	}

	protected Animator createArrowAnimator(ArrowType arrowToAnimate) {
		final float startAngle = mArrowAngleMap.get(arrowToAnimate);
		// An ArrowType not handled below keeps 0 and would swing back to upright.
		float endAngle = 0;

		switch (arrowToAnimate) {
		case HOURS:
		case MINUTES:
			endAngle = startAngle + 1.0F;
			break;

		case SECONDS:
			endAngle = startAngle + 6.0F;
			break;
		}

		// Angles grow without wrapping. A rotation of 366 degrees looks the same as 6 degrees.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mArrowViewMap.get(arrowToAnimate), "rotation",
				mArrowAngleMap.get(arrowToAnimate), endAngle);
		// The end angle is stored at once, so the next tick starts from this target even if this
		// animation is still running.
		mArrowAngleMap.put(arrowToAnimate, endAngle);

		return anim;
	}
}
