/*
 * Shows the time as flip cards. Each digit is a deck of a front and a back panel, and each panel
 * has top and bottom half images. setInitialTime paints all four halves with the same digit.
 * performDigitChangeAnimation folds the front top away and swings the front bottom into place, and
 * its listeners swap images so the new digit is revealed underneath and then restored as the
 * resting state. Drawable ids come from the theme definition, which must be a
 * CountdownThemeDefinition. Seconds decks exist only in landscape, so updates for seconds are
 * skipped otherwise.
 */
package ch.garmevio.alarmclock.screens.main.digital;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.theme.definitions.CountdownThemeDefinition;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CountdownClockFragment extends AbstractDigitalClockFragment {

	/**
	 * Digit decks by position. There are no seconds entries when seconds are hidden.
	 */
	private Map<DigitType, ImageDeck> mDigitViewMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map is created here so that onCreateView can fill it.
		mDigitViewMap = new EnumMap<DigitType, CountdownClockFragment.ImageDeck>(
				DigitType.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		// This needs the view inflated by the superclass.
		buildDigitMap(view);
		return view;
	}

	@Override
	protected void setInitialTime(Map<DigitType, Integer> digits) {
		for (Entry<DigitType, ImageDeck> entry : mDigitViewMap.entrySet()) {

			// The base class supplies all six keys, so every built deck finds its digit.
			Integer digit = digits.get(entry.getKey());

			ImageDeck deck = entry.getValue();

			// All four halves show the same digit, so the deck looks like a single card at rest.
			deck.front.top.setImageResource(getTopNumberId(digit));
			deck.front.bottom.setImageResource(getBottomNumberId(digit));
			deck.back.bottom.setImageResource(getBottomNumberId(digit));
			deck.back.top.setImageResource(getTopNumberId(digit));
		}
	}

	@Override
	protected void performDigitChangeAnimation(Map<DigitType, Integer> digitMap) {
		List<Animator> list = new ArrayList<Animator>();

		for (Entry<DigitType, Integer> entry : digitMap.entrySet()) {
			// Seconds digits are skipped when their decks were not built.
			if (!mDigitViewMap.containsKey(entry.getKey())) {
				continue;
			}

			final int digit = entry.getValue();
			final ImageDeck imageDeck = mDigitViewMap.get(entry.getKey());

			imageDeck.front.top.setPivotX(0);
			// A pivot at the bottom edge makes the top half fold about the line where it meets the
			// bottom half.
			imageDeck.front.top.setPivotY(imageDeck.front.top.getHeight());
			// A large camera distance, 100 times the half height, keeps the 3D flip from
			// distorting strongly.
			imageDeck.front.top.setCameraDistance(imageDeck.front.top.getHeight() * 100);

			// The top half folds until it is edge-on and invisible, which uncovers back.top with
			// the new digit.
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(imageDeck.front.top,
					View.ROTATION_X, 0.0F, -90.0F);
			final long animDuration = 150;
			anim1.setDuration(animDuration);
			anim1.setInterpolator(new AccelerateInterpolator());

			imageDeck.front.bottom.setPivotX(0);
			// A pivot at the top edge puts the bottom half on the same hinge line.
			imageDeck.front.bottom.setPivotY(0);
			imageDeck.front.bottom
					.setCameraDistance(imageDeck.front.bottom.getHeight() * 100);

			// The bottom half starts edge-on and swings down to lie flat, covering the old bottom
			// digit.
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(
					imageDeck.front.bottom, View.ROTATION_X, 90.0F, 0.0F);
			anim2.setDuration(animDuration);
			anim2.setInterpolator(new DecelerateInterpolator());

			AnimatorSet animSet = new AnimatorSet();
			// Each flip lasts 300 ms: the top fold first, then the bottom swing.
			animSet.playSequentially(anim1, anim2);
			animSet.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {
					// Runs before any frame. The new top digit is placed behind the folding front
					// top, and the front bottom gets the new digit while rotated edge-on so the
					// swap does not flash. back.bottom keeps the old digit until it is covered.
					imageDeck.back.top.setImageResource(getTopNumberId(digit));

					imageDeck.front.bottom.setVisibility(View.INVISIBLE);
					imageDeck.front.bottom.setRotationX(90.0F);
					imageDeck.front.bottom.setImageResource(getBottomNumberId(digit));
					imageDeck.front.bottom.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The front top returns flat with the new digit, so the deck matches the
					// at-rest state that setInitialTime produces and is ready for the next flip.
					imageDeck.front.top.setVisibility(View.INVISIBLE);
					imageDeck.front.top.setImageResource(getTopNumberId(digit));
					imageDeck.front.top.setRotationX(0.0F);
					imageDeck.front.top.setVisibility(View.VISIBLE);

					// Updated while hidden under the front bottom, so the back panel shows the new
					// digit too.
					imageDeck.back.bottom.setImageResource(getBottomNumberId(digit));
				}
			});

			list.add(animSet);
		}

		AnimatorSet set = new AnimatorSet();
		// All changed digits flip at the same time.
		set.playTogether(list);
		set.start();
	}

	@Override
	protected boolean shouldShowSeconds() {
		// This replaces the base class's screen-size rule. Seconds are shown only when not in
		// portrait.
		return !Tools.isOrientationPortrait();
	}

	@Override
	protected void hideSeconds(ViewGroup container) {
		container.removeAllViews();
		// GONE frees the seconds area for the remaining digits.
		container.setVisibility(View.GONE);
	}

	/**
	 * Views with _1_ ids form the front panel and views with _0_ ids the back panel. Seconds decks
	 * are added only if shouldShowSeconds is true at this point.
	 */
	private void buildDigitMap(View view) {
		mDigitViewMap.put(DigitType.HOUR_TENS, new ImageDeck(new ImagePanel(
				(ImageView) view.findViewById(R.id.img_hour_tens_1_top),
				(ImageView) view.findViewById(R.id.img_hour_tens_1_bottom)),
				new ImagePanel((ImageView) view
						.findViewById(R.id.img_hour_tens_0_top),
						(ImageView) view
								.findViewById(R.id.img_hour_tens_0_bottom))));
		mDigitViewMap.put(DigitType.HOUR_UNITS, new ImageDeck(new ImagePanel(
				(ImageView) view.findViewById(R.id.img_hour_units_1_top),
				(ImageView) view.findViewById(R.id.img_hour_units_1_bottom)),
				new ImagePanel((ImageView) view
						.findViewById(R.id.img_hour_units_0_top),
						(ImageView) view
								.findViewById(R.id.img_hour_units_0_bottom))));
		mDigitViewMap.put(
				DigitType.MINUTE_TENS,
				new ImageDeck(new ImagePanel((ImageView) view
						.findViewById(R.id.img_minutes_tens_1_top),
						(ImageView) view
								.findViewById(R.id.img_minutes_tens_1_bottom)),
						new ImagePanel((ImageView) view
								.findViewById(R.id.img_minutes_tens_0_top),
								(ImageView) view
										.findViewById(R.id.img_minutes_tens_0_bottom))));
		mDigitViewMap.put(
				DigitType.MINUTE_UNITS,
				new ImageDeck(new ImagePanel((ImageView) view
						.findViewById(R.id.img_minutes_units_1_top),
						(ImageView) view
								.findViewById(R.id.img_minutes_units_1_bottom)),
						new ImagePanel((ImageView) view
								.findViewById(R.id.img_minutes_units_0_top),
								(ImageView) view
										.findViewById(R.id.img_minutes_units_0_bottom))));
		if (shouldShowSeconds()) {
			mDigitViewMap.put(
					DigitType.SECOND_TENS,
					new ImageDeck(new ImagePanel((ImageView) view
							.findViewById(R.id.img_seconds_tens_1_top),
							(ImageView) view
									.findViewById(R.id.img_seconds_tens_1_bottom)),
							new ImagePanel((ImageView) view
									.findViewById(R.id.img_seconds_tens_0_top),
									(ImageView) view
											.findViewById(R.id.img_seconds_tens_0_bottom))));
			mDigitViewMap.put(
					DigitType.SECOND_UNITS,
					new ImageDeck(new ImagePanel((ImageView) view
							.findViewById(R.id.img_seconds_units_1_top),
							(ImageView) view
									.findViewById(R.id.img_seconds_units_1_bottom)),
							new ImagePanel((ImageView) view
									.findViewById(R.id.img_seconds_units_0_top),
									(ImageView) view
											.findViewById(R.id.img_seconds_units_0_bottom))));
		}
	}

	private int getTopNumberId(final int number) {
		// The theme resolves the drawable for this digit's upper half.
		return castDefinition().getDigitDrawableElement(number, "top");
	}

	private int getBottomNumberId(final int number) {
		return castDefinition().getDigitDrawableElement(number, "bottom");
	}

	private CountdownThemeDefinition castDefinition() {
		// Throws ClassCastException if the theme is not a CountdownThemeDefinition.
		return CountdownThemeDefinition.class.cast(mThemeDefinition);
	}

	/**
	 * Upper and lower half images of one panel.
	 */
	private static class ImagePanel {
		public ImageView top;
		public ImageView bottom;

		public ImagePanel(ImageView top, ImageView bottom) {
			this.top = top;
			this.bottom = bottom;
		}
	}

	/**
	 * front is the panel that animates, and back lies behind it and shows through during a flip.
	 */
	private class ImageDeck {
		public ImagePanel front;
		public ImagePanel back;

		public ImageDeck(ImagePanel front, ImagePanel back) {
			this.front = front;
			this.back = back;
		}
	}

}
