/*
 * A dialog with a row of seven toggle buttons, one per weekday, ordered Monday-first or
 * Sunday-first depending on Tools.isFirstDayOfWeekMonday. Each button is tagged with its Joda day
 * number. Checking or unchecking a button adds or removes that number in mSelectedDays, which is
 * the set object handed in through setInitialValue, not a copy. On bind, the buttons are checked
 * from the set, and on close the set goes to the change listener. A shared touch listener handles
 * taps and also toggles days by dragging across the row.
 */
package ch.garmevio.alarmclock.components.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import ch.garmevio.alarmclock.util.Constants;
import ch.garmevio.common.tools.Tools;

import org.joda.time.DateTimeConstants;

import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

public class DaysPickerPreference extends AbstractDialogPreference {

    /**
     * Display order of the buttons as Joda day numbers; button i in the row shows
     * mIndexSequence.get(i).
     */
    private LinkedList<Integer> mIndexSequence;

    private Set<Integer> mSelectedDays;
    private LinearLayout mContainerDayButtons;

    /**
     * Keeps mSelectedDays in step with every toggle, including the setChecked calls in
     * onBindDialogView, which re-add or remove values already in that state.
     */
    private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer index = (Integer) buttonView.getTag();

            if (isChecked)
                mSelectedDays.add(index);
            else
                mSelectedDays.remove(index);
        }
    };

    public DaysPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mIndexSequence = new LinkedList<Integer>();
        mIndexSequence.add(DateTimeConstants.MONDAY);
        mIndexSequence.add(DateTimeConstants.TUESDAY);
        mIndexSequence.add(DateTimeConstants.WEDNESDAY);
        mIndexSequence.add(DateTimeConstants.THURSDAY);
        mIndexSequence.add(DateTimeConstants.FRIDAY);
        mIndexSequence.add(DateTimeConstants.SATURDAY);
        mIndexSequence.add(DateTimeConstants.SUNDAY);

        // For a Sunday-first week, Sunday (7) moves from the end to the front, giving 7, 1, 2, 3,
        // 4, 5, 6.
        if (Tools.isFirstDayOfWeekMonday() == false)
            mIndexSequence.addFirst(mIndexSequence.pollLast());
    }

    public DaysPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mIndexSequence = new LinkedList<Integer>();
        mIndexSequence.add(DateTimeConstants.MONDAY);
        mIndexSequence.add(DateTimeConstants.TUESDAY);
        mIndexSequence.add(DateTimeConstants.WEDNESDAY);
        mIndexSequence.add(DateTimeConstants.THURSDAY);
        mIndexSequence.add(DateTimeConstants.FRIDAY);
        mIndexSequence.add(DateTimeConstants.SATURDAY);
        mIndexSequence.add(DateTimeConstants.SUNDAY);

        if (Tools.isFirstDayOfWeekMonday() == false)
            mIndexSequence.addFirst(mIndexSequence.pollLast());
    }

    @Override
    protected View onCreateDialogView() {
        // Called only for its side effects (metrics and inflater); the view it returns is replaced
        // by the button row.
        super.onCreateDialogView();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mContainerDayButtons = new LinearLayout(getContext());
        mContainerDayButtons.setLayoutParams(layoutParams);
        mContainerDayButtons.setOrientation(LinearLayout.HORIZONTAL);

        int viewPaddingHorizontal = (int) Tools.dpToPx(10);
        int viewPaddingVertical = (int) Tools.dpToPx(20);
        mContainerDayButtons.setPadding(viewPaddingHorizontal, viewPaddingVertical, viewPaddingHorizontal, viewPaddingVertical);

        buildButtonSet();

        return mContainerDayButtons;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Syncs each button to the set, so a reopened dialog shows the current selection.
        for (int i = 0; i < mContainerDayButtons.getChildCount(); i++) {
            ToggleButton dayButton = (ToggleButton) mContainerDayButtons.getChildAt(i);
            Integer day = (Integer) dayButton.getTag();
            dayButton.setChecked(mSelectedDays.contains(day));
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);

        // Must run before the dialog is bound, because onBindDialogView and the listener read
        // mSelectedDays; the value must be a TreeSet or the cast throws.
        mSelectedDays = (TreeSet<Integer>) defaultValue;
    }

    @Override
    protected void updateSummary() {
        // Not used
    }

    @Override
    protected void notifyChanges() {
        // Reports the same set instance that the buttons have been editing.
        callChangeListener(mSelectedDays);
    }

    private void buildButtonSet() {
        Resources res = mContext.getResources();

        ButtonOverlayTouchListener onButtonTouchListener = new ButtonOverlayTouchListener();
        // Zero width with weight 1 gives each of the seven buttons an equal share of the row; one
        // params object is shared by all of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        // On narrow screens (smallest width under 360dp) in portrait, each label is cut to its
        // first character.
        boolean isSkinnyScreeenPortrait = res.getConfiguration().smallestScreenWidthDp < 360 && Tools.isOrientationPortrait();

        for (int i = 0; i < mIndexSequence.size(); i++) {
            Integer index = mIndexSequence.get(i);

            // Looks up a string resource by name, e.g. weekday_short_1 for day 1; a missing
            // resource makes getString throw.
            String dayOfWeekShort = res.getString(res.getIdentifier("weekday_short_" + index, "string", mContext.getPackageName()));
            if (isSkinnyScreeenPortrait) {
                dayOfWeekShort = dayOfWeekShort.substring(0, 1);
            }

            ToggleButton dayButton = new ToggleButton(getContext());
            dayButton.setLayoutParams(layoutParams);
            dayButton.setTag(index);
            dayButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            dayButton.setText(dayOfWeekShort);
            // The on and off texts are the same, so the label does not change when the button
            // toggles.
            dayButton.setTextOn(dayOfWeekShort);
            dayButton.setTextOff(dayOfWeekShort);
            dayButton.setOnCheckedChangeListener(mCheckChangeListener);
            // One listener instance serves all buttons and keeps the current gesture in its
            // fields.
            dayButton.setOnTouchListener(onButtonTouchListener);

            mContainerDayButtons.addView(dayButton, i);
        }
    }

    /**
     * Handles a gesture on the button row. A short, nearly still touch is a tap on one button.
     * Anything longer or further is a swipe that toggles each button the pointer passes through.
     */
    protected class ButtonOverlayTouchListener implements View.OnTouchListener, Constants.Tolerance {

        private float mStartX;
        private float mStartY;
        private long mStartMillis;

        private float mDeltaX;
        private float mDeltaY;
        private long mDeltaMillis;

        private float x, y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // All events of a gesture go to the button that got ACTION_DOWN, so x and y are shifted
            // by its left and top edges to compare them with the bounds of sibling buttons.
            x = v.getLeft() + event.getX();
            // After the shift, x and y share the coordinate space of the sibling buttons' getLeft
            // and getTop.
            y = v.getTop() + event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = x;
                    mStartY = y;
                    mStartMillis = System.currentTimeMillis();
                    v.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                    mDeltaX = Math.abs(mStartX - x);
                    mDeltaY = Math.abs(mStartY - y);
                    mDeltaMillis = System.currentTimeMillis() - mStartMillis;
                    
                    // A tap needs both a duration under MAX_CLICK_DELAY and a movement under
                    // MAX_CLICK_DEVIATION on each axis; failing any one makes it a swipe.
                    if (mDeltaMillis < MAX_CLICK_DELAY
                            && mDeltaX < MAX_CLICK_DEVIATION
                            && mDeltaY < MAX_CLICK_DEVIATION) {
                        
                        // click
                        v.setPressed(false);
                        // performClick toggles the ToggleButton and so fires mCheckChangeListener.
                        v.performClick();

                    } else {

                        // Swipe action
                        new SwipeExecutor() {

                            @Override
                            protected void executeWhenMatched(ToggleButton dayButton, boolean isPointerInsideButton, boolean isPressed) {
                                // The button where the drag ends toggles as well.
                                if (isPointerInsideButton) {
                                    dayButton.setPressed(false);
                                    dayButton.performClick();
                                }
                            }

                        }.checkSwipe();

            }

            break;

                case MotionEvent.ACTION_MOVE:

                    new SwipeExecutor() {

                        @Override
                        public void executeWhenMatched(ToggleButton dayButton, boolean isPointerInsideButton, boolean isPressed) {
                            // Entering a button presses it. Leaving a pressed button clicks it, so
                            // each button toggles once as the pointer exits it, including the one
                            // first touched; the last one toggles on ACTION_UP.
                            if (isPointerInsideButton == true && isPressed == false)
                                dayButton.setPressed(true);

                            if (isPressed == true && isPointerInsideButton == false) {
                                dayButton.setPressed(false);
                                dayButton.performClick();
                            }
                        }

                    }.checkSwipe();

            break;
            }

            // Consuming every event stops the button's own click handling, so toggles happen only
            // through the performClick calls here.
            return true;
        }

        /**
         * Runs a per-button callback with the pointer's hit state and the button's pressed state,
         * so the move and up handlers share one hit test.
         */
        private abstract class SwipeExecutor {
        
            public void checkSwipe() {
                for (int i = 0; i < mContainerDayButtons.getChildCount(); i++) {
                    ToggleButton dayButton = (ToggleButton) mContainerDayButtons.getChildAt(i);
        
                    // Bounds in the row's coordinates. For example, a button with left 200 and
                    // width 100 spans x 200 to 299.
                    Rect rect = new Rect(dayButton.getLeft(),
                                         dayButton.getTop(),
                                         dayButton.getLeft() + dayButton.getWidth(),
                                         dayButton.getTop() + dayButton.getHeight());
        
                    // Coordinates are rounded, and Rect.contains excludes the right and bottom
                    // edges, so x 250.4 rounds to 250 and lies inside that button while 300 does
                    // not.
                    boolean isPointerInsideButton = rect.contains(Math.round(x), Math.round(y));
        
                    executeWhenMatched(dayButton, isPointerInsideButton, dayButton.isPressed());
                }
            }

            /**
             * Called once for every button on each checkSwipe, whether or not the pointer is
             * inside it.
             */
            protected abstract void executeWhenMatched(ToggleButton dayButton, boolean isPointerInsideButton, boolean isPressed);

        }
    }
}
