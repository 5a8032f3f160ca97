/*
 * Shows hours, minutes and optionally seconds as digit images, each position backed by two
 * ImageViews in mDigitViewMap: true for the view showing the digit and false for the spare.
 * setInitialTime only sets the front images, while performDigitChangeAnimation puts the new digit
 * into the spare, fades the front out over 100 ms and then swaps the keys. The map is created in
 * onCreate and filled in onCreateView, so both must run before either time method. Drawable ids
 * come from the theme definition, which must be a CommonDigitalThemeDefinition.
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
import android.widget.ImageView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.theme.definitions.CommonDigitalThemeDefinition;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleDigitalClockFragment extends AbstractDigitalClockFragment {

    /**
     * Protected so that subclasses can reach the view pairs; seconds positions are present only
     * when shouldShowSeconds() held while the view was built.
     */
    protected Map<DigitType, Map<Boolean, ImageView>> mDigitViewMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EnumMap orders entries by DigitType declaration order and returns null for positions
        // that were never added.
        mDigitViewMap = new EnumMap<>(DigitType.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        buildDigitMap(v);
        return v;
    }

    @Override
    protected void setInitialTime(Map<DigitType, Integer> newDigitMap) {
        for (Map.Entry<DigitType, Map<Boolean, ImageView>> entry : mDigitViewMap.entrySet()) {
            // Every mapped position needs a digit in newDigitMap, because a missing key unboxes
            // null and throws; keys with no mapped position are ignored.
            int id = getIdentifierForDigitImage(newDigitMap.get(entry.getKey()));
            ImageView imgView = entry.getValue().get(true);
            imgView.setImageResource(id);
        }
    }

    @Override
    protected void performDigitChangeAnimation(Map<DigitType, Integer> newDigitMap) {
        List<Animator> animatorList = new ArrayList<>();
        for (final Map.Entry<DigitType, Integer> entry : newDigitMap.entrySet()) {
            // Positions that are not in the map are skipped; for example, SECOND_UNITS=7 with no
            // seconds pair produces no animator.
            if (mDigitViewMap.get(entry.getKey()) == null)
                continue;
            final ImageView animatedView = mDigitViewMap.get(entry.getKey()).get(true);
            final ImageView backgroundView = mDigitViewMap.get(entry.getKey()).get(false);
            final int digit = entry.getValue();
            // Only the front fades, from alpha 1 to 0 in 100 ms, and the spare's alpha is left as
            // it is.
            Animator anim = ObjectAnimator.ofFloat(animatedView, "alpha", 1, 0);
            anim.setDuration(100);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The spare is filled and made visible as the fade starts, so the new digit is
                    // already in place when the front is gone.
                    backgroundView.setImageResource(getIdentifierForDigitImage(digit));
                    backgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the fade, the old front is hidden and the keys are swapped, so the
                    // next change fades the view that now shows the digit.
                    animatedView.setVisibility(View.INVISIBLE);
                    animatedView.setAlpha(1f); //Reset for the next time the view is used
                    mDigitViewMap.get(entry.getKey()).put(true, backgroundView);
                    mDigitViewMap.get(entry.getKey()).put(false, animatedView);
                }
            });
            animatorList.add(anim);
        }
        // All fades start together, and with no mapped entries the set is empty and nothing
        // happens.
        AnimatorSet group = new AnimatorSet();
        group.playTogether(animatorList);
        group.start();
    }

    private void buildDigitMap(View parentView) {
        Map<Boolean, ImageView> hourTensMap = new HashMap<>();
        hourTensMap.put(true, (ImageView) parentView.findViewById(R.id.img_hour_tens_1));
        hourTensMap.put(false, (ImageView) parentView.findViewById(R.id.img_hour_tens_0));
        mDigitViewMap.put(DigitType.HOUR_TENS, hourTensMap);
        Map<Boolean, ImageView> hourUnitsMap = new HashMap<>();
        hourUnitsMap.put(true, (ImageView) parentView.findViewById(R.id.img_hour_units_1));
        hourUnitsMap.put(false, (ImageView) parentView.findViewById(R.id.img_hour_units_0));
        mDigitViewMap.put(DigitType.HOUR_UNITS, hourUnitsMap);
        Map<Boolean, ImageView> minuteTensMap = new HashMap<>();
        minuteTensMap.put(true, (ImageView) parentView.findViewById(R.id.img_min_tens_1));
        minuteTensMap.put(false, (ImageView) parentView.findViewById((R.id.img_min_tens_0)));
        mDigitViewMap.put(DigitType.MINUTE_TENS, minuteTensMap);
        Map<Boolean, ImageView> minuteUnitsMap = new HashMap<>();
        minuteUnitsMap.put(true, (ImageView) parentView.findViewById((R.id.img_min_units_1)));
        minuteUnitsMap.put(false, (ImageView) parentView.findViewById((R.id.img_min_units_0)));
        mDigitViewMap.put(DigitType.MINUTE_UNITS, minuteUnitsMap);
        // The seconds pairs are added only when shouldShowSeconds() holds at view creation;
        // otherwise this class never draws seconds digits.
        if (shouldShowSeconds()) {
            Map<Boolean, ImageView> secondTensMap = new HashMap<>();
            secondTensMap.put(true, (ImageView) parentView.findViewById(R.id.img_sec_tens_1));
            secondTensMap.put(false, (ImageView) parentView.findViewById((R.id.img_sec_tens_0)));
            mDigitViewMap.put(DigitType.SECOND_TENS, secondTensMap);
            Map<Boolean, ImageView> secondUnitsMap = new HashMap<>();
            secondUnitsMap.put(true, (ImageView) parentView.findViewById((R.id.img_sec_units_1)));
            secondUnitsMap.put(false, (ImageView) parentView.findViewById((R.id.img_sec_units_0)));
            mDigitViewMap.put(DigitType.SECOND_UNITS, secondUnitsMap);
        }
    }

    private int getIdentifierForDigitImage(int number) {
        return castDefinition().getDigitDrawableElement(number);
    }

    /**
     * Class.cast throws ClassCastException if the theme definition is of another type.
     */
    private CommonDigitalThemeDefinition castDefinition() {
        return CommonDigitalThemeDefinition.class.cast(mThemeDefinition);
    }
}
