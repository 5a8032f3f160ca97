/*
 * Stand-in for the maker's review prompt button (ch.garmevio.common.reviewpopup).
 */
package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.widget.Button;

import ch.garmevio.common.R;

/**
 * The button that asks for a review.
 */
public class ReviewPopupButton extends Button {

    public ReviewPopupButton(Context context) {
        super(context);
        setText(R.string.review_popup_button);
    }
}
