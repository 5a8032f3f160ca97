/*
 * Stand-in for the maker's dialog helper (ch.garmevio.common.dialogs): a builder over the
 * framework AlertDialog.
 */
package ch.garmevio.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GarmevioAlertDialog {

    private GarmevioAlertDialog() {
    }

    /**
     * Builds an alert dialog whose buttons follow in the order they are added (at most three).
     */
    public static class Builder {
        private final AlertDialog.Builder mBuilder;
        private int mButtonCount;

        public Builder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        public Builder setMessage(int messageResId) {
            mBuilder.setMessage(messageResId);
            return this;
        }

        public Builder setTitle(int titleResId, boolean cancelable) {
            mBuilder.setTitle(titleResId);
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder addButton(int textResId, DialogInterface.OnClickListener listener) {
            switch (mButtonCount++) {
                case 0:
                    mBuilder.setPositiveButton(textResId, listener);
                    break;
                case 1:
                    mBuilder.setNegativeButton(textResId, listener);
                    break;
                default:
                    mBuilder.setNeutralButton(textResId, listener);
            }
            return this;
        }

        public AlertDialog create() {
            return mBuilder.create();
        }
    }
}
