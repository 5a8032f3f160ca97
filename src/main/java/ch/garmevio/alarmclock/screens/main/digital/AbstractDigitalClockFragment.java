/*
 * Base class for digital clock screens that show the time as six digits. setInitialTime splits the
 * current time into digits and passes the full set to the subclass. changeTime works out which
 * digits change in the current second and passes only those to performDigitChangeAnimation.
 * onViewCreated hides the seconds container when shouldShowSeconds returns false, and subclasses
 * may override both the rule and how the container is hidden.
 */
package ch.garmevio.alarmclock.screens.main.digital;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.common.tools.Tools;

import java.util.EnumMap;
import java.util.Map;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;

public abstract class AbstractDigitalClockFragment extends AbstractClockFragment {

	/**
	 * Keys of the digit maps. EnumMap iteration follows this order.
	 */
	protected static enum DigitType {
		HOUR_TENS, HOUR_UNITS, MINUTE_TENS, MINUTE_UNITS, SECOND_TENS, SECOND_UNITS
	};

	protected AbstractDigitalClockFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViews(View view) {
		super.findViews(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The cast assumes container_seconds is a LinearLayout in the layout.
		LinearLayout secondsContainer = (LinearLayout) view
				.findViewById(R.id.container_seconds);

		if (!shouldShowSeconds()) {
			hideSeconds(secondsContainer);
		}
	}

	@Override
	protected void setInitialTime() {
		// The array holds hour tens, hour units, minute tens, minute units, second tens and second
		// units, in that order.
		final int[] digits = TimeUtils.decomposeToDigits(LocalTime.now());

		Map<DigitType, Integer> digitMap = new EnumMap<DigitType, Integer>(DigitType.class);
		digitMap.put(DigitType.HOUR_TENS, digits[0]);
		digitMap.put(DigitType.HOUR_UNITS, digits[1]);
		digitMap.put(DigitType.MINUTE_TENS, digits[2]);
		digitMap.put(DigitType.MINUTE_UNITS, digits[3]);
		digitMap.put(DigitType.SECOND_TENS, digits[4]);
		digitMap.put(DigitType.SECOND_UNITS, digits[5]);
		
		setInitialTime(digitMap);
	}

	@Override
	protected void changeTime() {
		super.changeTime();
		
		final LocalTime currentTime = LocalTime.now();
		final int second = currentTime.getSecondOfMinute();
		final int minute = currentTime.getMinuteOfHour();
		// hourOfDay gives 0 to 23, and clockhourOfHalfday gives 1 to 12.
		final int hour = currentTime.get(Tools.is24HourFormat() ? DateTimeFieldType.hourOfDay() : DateTimeFieldType.clockhourOfHalfday());

		final Map<DigitType, Integer> digitsToUpdate = new EnumMap<DigitType, Integer>(DigitType.class);
		// Seconds units change every call, so this key is always present.
		digitsToUpdate.put(DigitType.SECOND_UNITS, second % 10);

		// At 10:59:30, for example, SECOND_UNITS is 0 and SECOND_TENS is 3.
		if (second % 10 == 0) {
			digitsToUpdate.put(DigitType.SECOND_TENS, second / 10);
		}

		if (second == 0) {
			digitsToUpdate.put(DigitType.MINUTE_UNITS, minute % 10);
		}

		// At 14:20:00, MINUTE_UNITS is 0 and MINUTE_TENS is 2.
		if (second == 0 && minute % 10 == 0) {
			digitsToUpdate.put(DigitType.MINUTE_TENS, minute / 10);
		}

		// Hour digits change only on the full hour. At 20:00:00, HOUR_UNITS is 0 and HOUR_TENS is
		// 2. At 13:00:00 only the units digit changes.
		if (second == 0 && minute == 0) {
			digitsToUpdate.put(DigitType.HOUR_UNITS, hour % 10);
		}

		// In 12-hour format the hour wraps from 12 to 1, which also changes the tens digit
		if (second == 0 && minute == 0 && (hour % 10 == 0 || hour == 1)) {
			digitsToUpdate.put(DigitType.HOUR_TENS, hour / 10);
		}
		
		performDigitChangeAnimation(digitsToUpdate);
	}

	/**
	 * Small screens never show seconds. Normal screens show them except at low (120) or medium
	 * (160) density. All other sizes show them.
	 */
	protected boolean shouldShowSeconds() {
		final int screenSize = mResources.getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		final int screenDpi = Tools.getDpi();

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			return false;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			return (screenDpi != DisplayMetrics.DENSITY_LOW && screenDpi != DisplayMetrics.DENSITY_MEDIUM);
		} else {
			return true;
		}
	}

	/**
	 * INVISIBLE keeps the container's layout space, so the other digits do not shift.
	 */
	protected void hideSeconds(ViewGroup container) {
		container.removeAllViews();
		container.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The map contains all six DigitType keys.
	 */
	protected abstract void setInitialTime(Map<DigitType, Integer> digits);
	/**
	 * The map contains only the digits that change in this second.
	 */
	protected abstract void performDigitChangeAnimation(Map<DigitType, Integer> digitMap);

}
