/*
 * A preference that opens a media picker and shows the picked sound's name as its summary. XML
 * attributes choose a source type (local, system or file) and a request code. A click builds an
 * intent for that source and sends it through the ActivityResultLauncher, which must be set before
 * then. The host passes results back to consume, which stores the returned URI, refreshes the
 * summary through a display-name provider chosen by source type, and reports the URI to the change
 * listener.
 */
package ch.garmevio.alarmclock.components.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.internal.ActivityResultConsumer;
import ch.garmevio.alarmclock.internal.ActivityResultLauncher;
import ch.garmevio.alarmclock.internal.media.FileMediaDisplayNameProvider;
import ch.garmevio.alarmclock.internal.media.LocalMediaDisplayNameProvider;
import ch.garmevio.alarmclock.internal.media.MediaDisplayNameProvider;
import ch.garmevio.alarmclock.internal.media.SystemMediaDisplayNameProvider;
import ch.garmevio.alarmclock.screens.preference.SoundMediaListActivity;

public class MediaPreference extends Preference implements ActivityResultConsumer {

    private static final String DEBUG_TAG = MediaPreference.class.getSimpleName();

    public enum SourceType {

        LOCAL(0),

        SYSTEM(1),

        FILE(2);

        private final int index;

        private SourceType(int index) {
            this.index = index;
        }

        /**
         * Linear search by stored index, e.g. 2 gives FILE; any index not listed throws.
         */
        public static SourceType valueOf(int index) {
            for (SourceType item : values()) {
                if (item.index == index)
                    return item;
            }

            throw new IllegalArgumentException("Unknown index value " + index);
        }
    }

    private int mRequestCode;

    private SourceType mSourceType;

    private Uri mMediaUri;

    private ActivityResultLauncher mActivityResultLauncher;

    public MediaPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        extractAttributeValues(attrs);
    }

    public MediaPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributeValues(attrs);
    }

    public MediaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttributeValues(attrs);
    }

    public MediaPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        if (mActivityResultLauncher == null)
            throw new IllegalStateException("No activity result listener defined");

        // mRequestCode travels with the launch so that consume can recognise the matching result.
        mActivityResultLauncher.launch(mRequestCode, prepareIntent());
    }

    @Override
    public void consume(int requestCode, int resultCode, Intent data) {
        // Results for other request codes and cancellations are ignored, so a cancelled pick keeps
        // the previous URI.
        if ((requestCode != mRequestCode) || (resultCode == Activity.RESULT_CANCELED))
            return;

        // Any other non-cancel result, or one without data, clears the selection.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            mMediaUri = data.getData();
        else
            mMediaUri = null;

        // Runs before the listener call because it may clear mMediaUri when no display name is
        // found; the listener then receives null.
        setFailSafeSummary();
        callChangeListener(mMediaUri);
    }

    public String getSelectedValue() {
        return mMediaUri != null ? mMediaUri.toString() : null;
    }

    public void setInitialValue(String initialValue) {
        // Null or empty input means no sound, and the summary shows the missing-file message
        // instead of a name lookup.
        mMediaUri = TextUtils.isEmpty(initialValue) ? null : Uri.parse(initialValue);

        if (mMediaUri == null)
            setSummary(getContext().getResources().getString(R.string.msg_sound_file_missing));
        else
            setFailSafeSummary();
    }

    public void setActivityResultLauncher(ActivityResultLauncher activityResultLauncher) {
        mActivityResultLauncher = activityResultLauncher;
    }

    private void setFailSafeSummary() {
        String mediaDisplayName = getDisplayName();
        // An empty name is treated as a deleted file, and the URI is dropped so getSelectedValue
        // returns null.
        if (TextUtils.isEmpty(mediaDisplayName)) {
            setSummary(getContext().getResources().getString(R.string.msg_sound_file_deleted));
            mMediaUri = null;
        } else {
            setSummary(mediaDisplayName);
        }
    }

    private Intent prepareIntent() {
        Intent intent = new Intent();

        // Local and system sources go to the app's own list activity with the source type and
        // current selection as extras; file sources use the system content picker.
        switch (mSourceType) {
            case LOCAL:
            case SYSTEM:
                intent.setClass(getContext(), SoundMediaListActivity.class);
                intent.setAction("ch.garmevio.alarmclock.action.SELECT_MEDIA");
                intent.putExtra("media_source_type", mSourceType);

                if (mMediaUri != null)
                    intent.putExtra("selected_media_uri", mMediaUri.toString());
                break;

            case FILE:
                intent.setType("audio/*");

                // Below KitKat the older get-content action is used; from KitKat on, the document
                // picker gets the openable category and a read grant.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                break;
        }

        return intent;
    }

    private String getDisplayName() {
        return getMediaDisplayNameProvider().getDisplayName(mMediaUri);
    }

    private MediaDisplayNameProvider getMediaDisplayNameProvider() {
        MediaDisplayNameProvider displayNameProvider;

        // A new provider is built on every lookup, based on the current source type.
        switch (mSourceType) {
            case LOCAL:
                displayNameProvider = new LocalMediaDisplayNameProvider();
                break;

            case SYSTEM:
                displayNameProvider = new SystemMediaDisplayNameProvider();
                break;

            case FILE:
                displayNameProvider = new FileMediaDisplayNameProvider();
                break;

            default:
                throw new IllegalArgumentException("Unknown sound type " + mSourceType);
        }

        return displayNameProvider;
    }

    private void extractAttributeValues(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MediaPreference);

        // The source type is read before the request code because the request code defaults to the
        // type's index; for example, FILE without a request code gets 2.
        mSourceType = SourceType.valueOf(array.getInt(1, SourceType.LOCAL.index));
        mRequestCode = array.getInt(0, mSourceType.index);

        array.recycle();
    }
}
