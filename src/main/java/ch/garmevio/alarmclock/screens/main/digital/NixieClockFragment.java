/*
 * Shows hours and minutes as large digit images that cross-fade to new values, seconds as small
 * images that are swapped directly, and a colon image. Each hour or minute position has two
 * ImageViews in mDigitViewMap: true is the view showing the digit and false is the spare. A change
 * fades the new digit into the spare and then swaps the two keys. Every digit view and the colon
 * carry their own vibration Animator in their view tag, which starts while the view shows a digit
 * and ends once it has faded out. onCreate creates the map, onCreateView fills it and attaches the
 * animators, and setInitialTime and performDigitChangeAnimation read the animators back from the
 * tags.
 */
package ch.garmevio.alarmclock.screens.main.digital;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.theme.definitions.NixieThemeDefinition;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NixieClockFragment extends AbstractDigitalClockFragment {

    /**
     * Per hour or minute position, true is the view currently in front and false is the spare for
     * the next change; the keys are swapped after each fade, so the key, not the view id, says
     * which view is showing.
     */
    private Map<DigitType, Map<Boolean, ImageView>> mDigitViewMap;

    /**
     * The seconds views stay null when the layout has no such ids, which the null checks below
     * allow for.
     */
    private ImageView mImgSecTens;
    private ImageView mImgSecUnits;
    private ImageView mImgColon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EnumMap iterates positions in DigitType declaration order, and it must exist before
        // onCreateView fills it.
        mDigitViewMap = new EnumMap<>(DigitType.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The map is built first because setupVibrationAnimators walks its views to attach one
        // animator to each.
        buildDigitMap(v);
        setupVibrationAnimators();
        return v;
    }

    @Override
    protected void setInitialTime(Map<DigitType, Integer> newDigitMap) {
        for (final Map.Entry<DigitType, Map<Boolean, ImageView>> entry : mDigitViewMap.entrySet()) {
            // Each of the four positions needs a value in newDigitMap, because a missing key would
            // unbox null and throw.
            int id = getBigNumberId(newDigitMap.get(entry.getKey()));
            ImageView view = entry.getValue().get(true);
            view.setImageResource(id);
            // The tag holds the vibration animator attached in setupVibrationAnimators, so this
            // relies on onCreateView having run.
            Animator anim = (Animator) view.getTag();
            anim.start();
        }
        // Seconds are small images with no vibration and are set only when the layout has them.
        if (mImgSecTens != null) {
            mImgSecTens.setImageResource(getSmallNumberId(newDigitMap.get(DigitType.SECOND_TENS)));
            mImgSecUnits.setImageResource(getSmallNumberId(newDigitMap.get(DigitType.SECOND_UNITS)));
        }
        Animator anim = (Animator) mImgColon.getTag();
        anim.start();
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        mImgSecTens = parentView.findViewById(R.id.img_sec_tens_0);
        mImgSecUnits = parentView.findViewById(R.id.img_sec_units_0);
        mImgColon = parentView.findViewById(R.id.img_colon);
    }

    /**
     * Builds one cross-fade per changed hour or minute position and starts them all together; for
     * a map holding only MINUTE_UNITS=5 and SECOND_UNITS=0, one digit fades and the small seconds
     * unit image is set directly.
     */
    protected void performDigitChangeAnimation(Map<DigitType, Integer> newDigitMap) {
        List<Animator> animatorList = new ArrayList<>();
        Interpolator intp = new AccelerateInterpolator();
        for (final Map.Entry<DigitType, Integer> entry : newDigitMap.entrySet()) {
            // Seconds entries have no pair in mDigitViewMap and are skipped here.
            if (!mDigitViewMap.containsKey(entry.getKey()))
                continue;
            final ImageView animatedView = mDigitViewMap.get(entry.getKey()).get(true);
            final ImageView backgroundView = mDigitViewMap.get(entry.getKey()).get(false);
            final int digit = entry.getValue();
            // The front fades out while the spare fades in over 500 ms, both on the same
            // accelerate curve.
            Animator newAnim = new AnimatorSet();
            ((AnimatorSet)newAnim).playTogether(
                    ObjectAnimator.ofFloat(animatedView, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(backgroundView, "alpha", 0, 1) );
            newAnim.setDuration(500);
            newAnim.setInterpolator(intp);
            newAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Right before the fade, the spare gets its digit, starts fully transparent
                    // and begins vibrating.
                    backgroundView.setImageResource(getBigNumberId(digit));
                    backgroundView.setAlpha(0f);
                    backgroundView.setVisibility(View.VISIBLE);
                    ((Animator)backgroundView.getTag()).start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once faded, the old front is hidden and its vibration animator is ended.
                    animatedView.setVisibility(View.INVISIBLE);
                    animatedView.setAlpha(1f); //Reset for the next time the view is used
                    ((Animator)animatedView.getTag()).end();
                    // Swapping the keys makes the new digit the front for the next change, so the
                    // two views take turns and are never recreated.
                    mDigitViewMap.get(entry.getKey()).put(true, backgroundView);
                    mDigitViewMap.get(entry.getKey()).put(false, animatedView);
                }
            });
            animatorList.add(newAnim);
        }
        // Now, change the seconds - no fancy animation for those
        if (mImgSecTens != null) {
            // SECOND_TENS is set only when present, while SECOND_UNITS is read unconditionally, so
            // the map must carry it whenever mImgSecUnits exists.
            if (newDigitMap.containsKey(DigitType.SECOND_TENS)) {
                mImgSecTens.setImageResource(getSmallNumberId(newDigitMap.get(DigitType.SECOND_TENS)));
            }
        }
        if (mImgSecUnits != null) {
            mImgSecUnits.setImageResource(getSmallNumberId(newDigitMap.get(DigitType.SECOND_UNITS)));
        }
        // One parent set starts every fade at the same moment; with no hour or minute entries it
        // plays nothing.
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
        minuteTensMap.put(false, (ImageView) parentView.findViewById(R.id.img_min_tens_0));
        mDigitViewMap.put(DigitType.MINUTE_TENS, minuteTensMap);
        Map<Boolean, ImageView> minuteUnitsMap = new HashMap<>();
        minuteUnitsMap.put(true, (ImageView) parentView.findViewById(R.id.img_min_units_1));
        minuteUnitsMap.put(false, (ImageView) parentView.findViewById(R.id.img_min_units_0));
        mDigitViewMap.put(DigitType.MINUTE_UNITS, minuteUnitsMap);
    }

    private void setupVibrationAnimators() {
        // The vibration animator is loaded once and cloned per digit view, because an animator
        // drives a single target; each clone is stored in its view's tag, where the other methods
        // look it up.
        Animator anim = AnimatorInflater.loadAnimator(mParentActivity, R.animator.nixie_vibration_anim);
        for (Map<Boolean, ImageView> imageViewMap : mDigitViewMap.values()) {
            for (ImageView img : imageViewMap.values()) {
                Animator cloned = anim.clone();
                cloned.setTarget(img);
                img.setTag(cloned);
            }
        }
        // The colon gets its own loaded copy, which relies on findViews having set mImgColon
        // before this runs.
        Animator colonAnim = AnimatorInflater.loadAnimator(mParentActivity, R.animator.nixie_vibration_anim);
        colonAnim.setTarget(mImgColon);
        mImgColon.setTag(colonAnim);
    }

    /**
     * Large digits are used for hours and minutes, and the small ones below are used for seconds.
     */
    private int getBigNumberId(int number) {
        return castDefinition().getDigitDrawableElement(number);
    }

    private int getSmallNumberId(int number) {
        return castDefinition().getSmallDigitDrawableElement(number);
    }

    /**
     * Class.cast throws ClassCastException if the current theme definition is not a
     * NixieThemeDefinition.
     */
    private NixieThemeDefinition castDefinition() {
        return NixieThemeDefinition.class.cast(mThemeDefinition);
    }
}
