/*
 * Full-screen list from which the user picks one sound. The source type (local or system) and the
 * current URI arrive as the intent extras "media_source_type" and "selected_media_uri". onStart
 * loads the provider's list into the adapter, and each tap on a row stores that row's URI, moves
 * the radio mark and plays the sound on the alarm stream. The MediaPlayer exists only between
 * onResume and onPause. OK returns the chosen URI as the result data with RESULT_OK, while Cancel
 * and Back return RESULT_CANCELED.
 */
package ch.garmevio.alarmclock.screens.preference;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.components.preferences.MediaPreference;
import ch.garmevio.alarmclock.internal.media.LocalMediaListProvider;
import ch.garmevio.alarmclock.internal.media.MediaListProvider;
import ch.garmevio.alarmclock.internal.media.MediaTuple;
import ch.garmevio.alarmclock.internal.media.SystemMediaListProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundMediaListActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String DEBUG_TAG = SoundMediaListActivity.class.getSimpleName();

    private MediaListProvider mMediaListProvider;

    private Button mBtnOk;
    private Button mBtnCancel;
    private RecyclerView mListSoundMedia;

    /**
     * Starts as the caller's URI and is replaced on each row tap. Rows compare against it to check
     * their radio button, and OK returns it.
     */
    private String mSelectedUriString;
    private MediaPlayer mMediaPlayer;

    private SoundMediaListAdapter mAdapter;

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View itemView) {
            // onCreateViewHolder stores the holder as a tag on each row view, which is how a click
            // finds its adapter position.
            SoundMediaItemViewHolder itemHolder = (SoundMediaItemViewHolder)itemView.getTag(R.id.tag_item_holder);
            int position = itemHolder.getAdapterPosition();
            MediaTuple item = mAdapter.getItem(position);
            // The URI is set before setSelectedItem because the rows it rebinds check their radio
            // buttons against mSelectedUriString.
            mSelectedUriString = item.getUriString();
            mAdapter.setSelectedItem(position);
            // The player is stopped and reset first so it can accept a new data source; stopSound
            // also handles a player that is not playing.
            stopSound();
            startSound();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_media_list);

        findViews();
        bindListeners();
        initMedia();
        setupList();

        setFinishOnTouchOutside(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.container_list).setVisibility(View.VISIBLE);
        // Each start reloads the provider's list, and swapData recomputes the selected position
        // from mSelectedUriString.
        mAdapter.swapData(mMediaListProvider.getMediaList());
        mListSoundMedia.getLayoutManager().scrollToPosition(mAdapter.getSelectedItemPosition());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the player, so a new one is created on every resume and taps always
        // meet a live player.
        initMediaPlayer();
    }


    @Override
    protected void onPause() {
        stopSound();
        releaseResources();
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                selectAndExit();
                break;
            case R.id.btn_cancel:
                cancelAndExit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndExit();
    }


    private void findViews() {
        mListSoundMedia = (RecyclerView)findViewById(R.id.list_sound_media);
        mBtnOk = (Button)findViewById(R.id.btn_ok);
        mBtnCancel = (Button)findViewById(R.id.btn_cancel);
    }

    private void bindListeners() {
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initMedia() {
        MediaPreference.SourceType mediaSourceType = (MediaPreference.SourceType)getIntent().getSerializableExtra("media_source_type");
        mMediaListProvider = getMediaListProvider(mediaSourceType);

        mSelectedUriString = getIntent().getStringExtra("selected_media_uri");
    }


    private MediaListProvider getMediaListProvider(MediaPreference.SourceType mediaSourceType) {
        MediaListProvider mediaListProvider;
        // Only LOCAL and SYSTEM are accepted; any other type throws IllegalArgumentException, and
        // a missing extra (null) makes the switch throw NullPointerException.
        switch (mediaSourceType) {
            case LOCAL:
                mediaListProvider = new LocalMediaListProvider();
                break;
            case SYSTEM:
                mediaListProvider = new SystemMediaListProvider(this);
                break;
            default:
                throw new IllegalArgumentException("Source type " + mediaSourceType + " not allowed");
        }
        return mediaListProvider;
    }

    private void setupList() {
        mAdapter = new SoundMediaListAdapter();
        mListSoundMedia.setLayoutManager(new LinearLayoutManager(this));
        mListSoundMedia.setAdapter(mAdapter);
    }

    /**
     * Initialize MediaPlayer
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
    }

    /**
     * Start playing selected sound
     */
    private void startSound() {
        try {
            // prepare blocks until the sound is ready. Any failure, such as an unreadable URI, is
            // only logged and nothing plays.
            mMediaPlayer.setDataSource(this, Uri.parse(mSelectedUriString));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Initializing media player threw exception", e);
        }
    }

    /**
     * Stop playing sound
     */
    private void stopSound() {
        try {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Stopping media player threw exception");
            // A sound that failed to prepare can't be stopped; reset still clears it
            mMediaPlayer.reset();
        }
    }

    /**
     * Releases resources allocated to MediaPlayer
     */
    private void releaseResources() {
        try {
            mMediaPlayer.release();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Releasing media player threw exception");
        }
    }

    /**
     * Preference change is confirmed....
     */
    private void selectAndExit() {
        Intent returnIntent = new Intent();
        // The selection travels as the intent's data URI, which the launching screen receives in
        // onActivityResult.
        returnIntent.setData(Uri.parse(mSelectedUriString));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Preference change is cancelled
     */
    private void cancelAndExit() {
        setResult(RESULT_CANCELED);
        finish();
    }


    private class SoundMediaListAdapter extends RecyclerView.Adapter<SoundMediaItemViewHolder> {

        /**
         * Starts empty so the list shows nothing until onStart supplies data; the selected
         * position is 0 until then.
         */
        private List<MediaTuple> mData = Collections.emptyList();
        private int mSelectedItemPosition;

        @Override
        public SoundMediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SoundMediaListActivity.this)
                .inflate(R.layout.component_sound_media_list_item, parent, false);
            view.setOnClickListener(mItemClickListener);
            SoundMediaItemViewHolder itemHolder = new SoundMediaItemViewHolder(view);
            view.setTag(R.id.tag_item_holder, itemHolder);
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(SoundMediaItemViewHolder holder, int position) {
            MediaTuple item = mData.get(position);
            holder.txtTitle.setText(item.getDisplayName());
            holder.radioButton.setChecked(item.getUriString().equals(mSelectedUriString));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public void swapData(List<MediaTuple> data) {
            // The list is copied, so later changes to the provider's list do not reach the
            // adapter.
            mData = new ArrayList<>(data);
            findInitiallySelectedItemPosition();
            notifyDataSetChanged();
        }

        public MediaTuple getItem(int position) {
            if (position < 0 || position >= mData.size()) {
                return null;
            } else {
                return mData.get(position);
            }
        }

        public void setSelectedItem(int position) {
            // Positions outside the list are ignored. Both the old and the new position are
            // notified so the old row loses its check and the new one gains it; for example,
            // moving from row 2 to row 5 rebinds rows 2 and 5.
            if (position < 0 || position >= mData.size()) {
                return;
            }
            notifyItemChanged(mSelectedItemPosition);
            mSelectedItemPosition = position;
            notifyItemChanged(mSelectedItemPosition);
        }

        public int getSelectedItemPosition() {
            return mSelectedItemPosition;
        }

        private void findInitiallySelectedItemPosition() {
            // The first row whose URI equals mSelectedUriString becomes the selection, for example
            // 1 when the caller's URI is the second entry. With no match the position is set to
            // Integer.MIN_VALUE as a no-selection marker.
            for (int j = 0; j < mData.size(); j++) {
                if (mData.get(j).getUriString().equals(mSelectedUriString)) {
                    mSelectedItemPosition = j;
                    return;
                }
            }
            mSelectedItemPosition = Integer.MIN_VALUE;
        }
    }

    private class SoundMediaItemViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public RadioButton radioButton;

        public SoundMediaItemViewHolder(View convertView) {
            super(convertView);
            txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
            radioButton = (RadioButton)convertView.findViewById(R.id.radio);
        }
    }

}
