/*
 * Lets the user place text overlays on a recorded video and time them. A session restored from
 * saved state or taken from SessionManager supplies the merged video path and any text items
 * already on it. A MediaPlayer draws the video to a TextureView. A CoverFrameView timeline built
 * from 16 thumbnails shows each text item's start and end as a TuningFrame, and dragging it seeks
 * the player. While the video plays, progressUpdater pushes the playback position to the timeline.
 * Confirming writes the text items back into the session and closes the screen.
 */
package com.zaltatro.collegeshortvideo.module.videotext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.videotext.widget.CoverFrameView;
import com.zaltatro.collegeshortvideo.module.videotext.widget.TextDirectorLayout;
import com.zaltatro.collegeshortvideo.module.videotext.widget.TuningFrame;
import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.localvideo.VideoFrameProvider;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.io.IOException;
import java.util.List;

public class VideoTextEditActivity extends BaseActivity implements View.OnClickListener {

    private SoftKeyboardStateHelper keyboardHelper;
    private ImageView playButton;
    private ImageView alignButton;
    private TextureView textureView;
    private TextDirectorLayout directorLayout;
    private View videoArea;
    private View inputPanel;
    private EditText editText;
    private ViewGroup colorContainer;
    private CoverFrameView coverFrameView;
    private RecordSession session;
    private VideoFrameProvider frameProvider;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Keeps the editor to at most three lines by undoing any edit that pushes it past the limit.
     */
    private TextWatcher lineLimitWatcher = new TextWatcher() {
        private final int maxLines = 3;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(editText.getLineCount() > maxLines) {
                //if new character causes exceed max lines, delete it.
                String text = editText.getText().toString();
                // Removes only the characters just inserted. Typing "c" at start 2 into "ab" when
                // that makes a fourth line restores "ab". Calling setText runs this watcher again,
                // but the line count is back within the limit, so nothing more is removed.
                text = text.substring(0, start) + text.substring(start + count);
                editText.setText(text);
                // The min keeps the cursor inside the shortened text.
                editText.setSelection(Math.min(start, editText.getText().length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };
    /**
     * Raises the colour bar above the keyboard while it is shown and lowers it again when the
     * keyboard hides.
     */
    private SoftKeyboardStateHelper.KeyboardListener keyboardListener = new SoftKeyboardStateHelper.KeyboardListener() {
        @Override
        public void onKeyboardShown(int keyboardHeightInPx) {
            adjustBottomMargin(keyboardHeightInPx);
        }

        @Override
        public void onKeyboardHidden() {
            adjustBottomMargin(0);
        }
    };
    /**
     * Progress is a fraction of the video from 0 to 1. Only changes made by the user seek the
     * player. Every change refreshes which text items are visible.
     */
    private CoverFrameView.ProgressChangedListener progressListener = new CoverFrameView.ProgressChangedListener() {
        @Override
        public void onProgressChanged(boolean fromUser, float progress) {
            // The positive duration check skips seeking while the player has no known length.
            if(mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                // For a 10000 ms video at progress 0.25, this seeks to 2500 ms.
                int seek = (int) (mediaPlayer.getDuration() * progress);
                if(fromUser) {
                    if(isPlaying()){
                        // Calls the player directly rather than pausePlayback. progressUpdater
                        // then stops on its next run, because isPlaying returns false.
                        mediaPlayer.pause();
                        updatePlayButton();
                    }
                    mediaPlayer.seekTo(seek);
                }
                //update text item visibility state with progress
                directorLayout.updateVisibility(progress);
            }
        }
    };

    public static void start(Context context) {
        Intent starter = new Intent(context, VideoTextEditActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session there is nothing to edit. Returning before setContentView leaves every
        // view field null, which is why onDestroy checks for null.
        if(!restoreSession(savedInstanceState)) {
            finish();
            return;
        }
        setContentView(R.layout.c2);
        View rootView = findViewById(R.id.on);
        // Assumes the keyboard starts closed.
        keyboardHelper = new SoftKeyboardStateHelper(rootView);
        keyboardHelper.addListener(keyboardListener);

        findViewById(R.id.ou).setOnClickListener(this);
        findViewById(R.id.ow).setOnClickListener(this);
        findViewById(R.id.oy).setOnClickListener(this);
        findViewById(R.id.oz).setOnClickListener(this);
        findViewById(R.id.or).setOnClickListener(this);

        findViewById(R.id.p3).setOnClickListener(this);
        findViewById(R.id.p4).setOnClickListener(this);
        findViewById(R.id.p5).setOnClickListener(this);
        findViewById(R.id.p6).setOnClickListener(this);
        findViewById(R.id.p7).setOnClickListener(this);
        findViewById(R.id.p8).setOnClickListener(this);

        setSlidingEnabled(false);

        playButton = (ImageView) ViewUtils.findView(rootView, R.id.os);
        alignButton = (ImageView) ViewUtils.findView(rootView, R.id.p2);
        textureView = (TextureView) ViewUtils.findView(rootView, R.id.op);
        coverFrameView = (CoverFrameView) ViewUtils.findView(rootView, R.id.ot);
        directorLayout = (TextDirectorLayout) ViewUtils.findView(rootView, R.id.oq);
        videoArea = ViewUtils.findView(rootView, R.id.oo);
        inputPanel = ViewUtils.findView(rootView, R.id.ox);
        editText = (EditText) ViewUtils.findView(rootView, R.id.p0);
        colorContainer = (ViewGroup) ViewUtils.findView(rootView, R.id.p1);

        // Clicking the text overlay area clears the timeline selection through the oq case in
        // onClick.
        ViewUtils.setOnClickListener(this, new View[]{playButton, alignButton, directorLayout});

        textureView.setSurfaceTextureListener(surfaceTextureListener);
        directorLayout.setDeleteListener(this);

        frameProvider = new VideoFrameProvider(session.getMergePath());
        frameProvider.prepare();
        // The interval must give the same count as setFrameCount(16) below, so that the thumbnails
        // fill the timeline.
        frameProvider.setFrameInterval(frameProvider.getDuration() / 16L);//get total 16 thumbnails

        Activity activity = getActivity();
        //timeline consists of preview width and bar width, bar width is 61dp.
        int barWidth = AndroidUtils.dip2px(activity, 61.0F);
        // previewWidth is half the screen width less the bar. On a 1080 px screen at density 3,
        // it is 540 - 183 = 357.
        int halfScreenWidth = (int) (AndroidUtils.getScreenWidth(activity) / 2f);
        int previewWidth = halfScreenWidth - barWidth;

        //prevent text exceed 3 lines
        editText.addTextChangedListener(lineLimitWatcher);
        coverFrameView.setProgressChangedListener(progressListener);
        coverFrameView.setPreWidth(previewWidth);
        coverFrameView.setFrameCount(16);
        coverFrameView.setFrameProvider(frameProvider);

        // Rebuilds the view and timeline frame of each text item already in the session.
        loadTextWatermarks(session.getTextWMs());
    }

    /**
     * Saved state has priority, so a recreated activity keeps its unsaved edits. It returns false
     * when neither source gives a session.
     */
    private boolean restoreSession(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_EDIT");
        } else {
            session = SessionManager.getInstance().obtainSession(3);
        }
        return session != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skips saving when no session was obtained, because onCreate finished early.
        if (session != null) {
            outState.putParcelable("KEY_SAVE_SESSION_EDIT", session);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player even if the surface was never destroyed.
        releasePlayer();
        if (editText != null) {
            editText.removeTextChangedListener(lineLimitWatcher);
        }
        if (keyboardHelper != null) {
            keyboardHelper.removeListener(keyboardListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the text editor; the next one leaves the screen.
        if(isInputPanelVisible()) {
            hideInputPanel();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    private boolean isInputPanelVisible() {
        return inputPanel != null && inputPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    protected String getPageName() {
        return "视频添加文字";
    }

    @Override
    public void onClick(View v) {
        // The hx and i0 cases expect a view whose tag holds a TextWM. The p3 to p8 colour swatches
        // share one handler that reads a colour string from the tag.
        switch (v.getId()) {
            case R.id.hx:
                openTextEditor(v);
                break;
            case R.id.i0:
                selectTextItem(v);
                break;
            case R.id.oq:
                resetCoverFrame();
                break;
            case R.id.or:
                addNewText();
                break;
            case R.id.os:
                togglePlayback();
                break;
            case R.id.ou:
                finish();
                break;
            case R.id.ow:
                confirmEdit();
                break;
            case R.id.oy:
                hideInputPanel();
                break;
            case R.id.oz:
                commitText();
                break;
            case R.id.p2:
                cycleGravity();
                break;
            case R.id.p3:
            case R.id.p4:
            case R.id.p5:
            case R.id.p6:
            case R.id.p7:
            case R.id.p8:
                onColorSelected(v);
                break;
        }
    }

    private void resetCoverFrame() {
        if(coverFrameView != null){
            coverFrameView.clearSelection();
        }
    }

    private void togglePlayback() {
        if(isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private boolean isPlaying() {
        //the player may throw IllegalStateException here.
        try {
            // Reports false both when there is no player and when the player is in a state that
            // rejects the query.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updatePlayButton() {
        // Shows one icon while the video plays and the other when it is paused or stopped.
        playButton.setImageResource(isPlaying() ? R.drawable.u_ : R.drawable.ua);
    }

    private void confirmEdit() {
        // Uses the player's duration when a player exists, and otherwise the frame provider's
        // duration, cast to int. The exported items are stored in the session before the activity
        // finishes.
        session.setTextWMs(directorLayout.exportTextWMs(FileUtils2.parseMediaInfo(session.getMergePath()), mediaPlayer != null ? mediaPlayer.getDuration() : (int) frameProvider.getDuration()));
        finish();
    }

    /**
     * Pauses playback, then removes the item's frame from the timeline when the tag holds a
     * TextWM.
     */
    private void selectTextItem(View v) {
        pausePlayback();
        MVController.TextWM textWM = (MVController.TextWM) v.getTag();
        if (textWM != null) {
            coverFrameView.removeFrame(textWM.tuningFrame);
        }
    }

    private void hideInputPanel() {
        inputPanel.setVisibility(View.GONE);
        AndroidUtils.hideSoftInput(getActivity(), editText);
    }

    /**
     * A null tag means the editor was opened by addNewText. The new item then gets a view and a
     * timeline frame. A non-null tag is the TextWM passed in by openTextEditor, which is updated
     * in place and has its frame selected.
     */
    private void commitText() {
        inputPanel.setVisibility(View.GONE);
        AndroidUtils.hideSoftInput(getActivity(), editText);

        MVController.TextWM textWM = (MVController.TextWM) editText.getTag();
        if (textWM == null) {
            //new text item
            textWM = new MVController.TextWM();
            textWM.content = getInputText();
            textWM.textColor = editText.getTextColors().getDefaultColor();
            textWM.gravity = editText.getGravity();
            directorLayout.createItemView(textWM, this, true);

            TuningFrame tuningFrame = new TuningFrame();
            // Places the new text at the current timeline position with the default three-second
            // length.
            float[] frameStartEnd = defaultTextRange();
            tuningFrame.startTime = frameStartEnd[0];
            tuningFrame.endTime = frameStartEnd[1];
            tuningFrame.frameIndex = coverFrameView.getRandomColor();

            textWM.tuningFrame = tuningFrame;
            coverFrameView.addFrame(textWM.tuningFrame);
        } else {
            //update text item
            textWM.content = getInputText();
            textWM.textColor = editText.getTextColors().getDefaultColor();
            textWM.gravity = editText.getGravity();
            directorLayout.updateItemText(textWM);

            coverFrameView.selectFrame(textWM.tuningFrame);
        }
        // Sets the progress to the current value again, so visibility is recomputed now that the
        // items have changed.
        coverFrameView.setProgress(coverFrameView.getCurrentValue());
    }

    /**
     * Turns the editor's soft wraps into explicit newlines, so the saved text breaks where it did
     * on screen. "hello world" wrapped as "hello " and "world" becomes "hello \nworld". Lines that
     * already end in a newline are not doubled, and the last line gets none. A line count of 0
     * returns an empty string, because the loop never runs.
     */
    private String getInputText() {
        int lineCount = editText.getLineCount();
        String transString;

        if (lineCount == 1) {
            transString = editText.getText().toString();
        } else {
            transString = "";
            Layout layout = editText.getLayout();
            String origin = editText.getText().toString();

            for (int index = 0; index < lineCount; index++) {
                if (!origin.substring(layout.getLineStart(index), layout.getLineEnd(index)).endsWith("\n")
                        && index + 1 != lineCount) {
                    transString += origin.substring(layout.getLineStart(index), layout.getLineEnd(index)) + "\n";
                } else {
                    transString += origin.substring(layout.getLineStart(index), layout.getLineEnd(index));
                }
            }
        }
        return transString;
    }

    /**
     * The tag must be the TextWM to edit. Storing it on editText is what lets commitText update
     * this item rather than create a new one.
     */
    private void openTextEditor(View v) {
        pausePlayback();
        MVController.TextWM textWM = (MVController.TextWM) v.getTag();
        inputPanel.setVisibility(View.VISIBLE);
        editText.setTag(textWM);
        editText.setGravity(textWM.gravity);

        editText.setText(textWM.content);
        editText.setTextColor(textWM.textColor);
        // Puts the cursor after the existing text so that typing continues it.
        editText.setSelection(TextUtils.isEmpty(textWM.content) ? 0 : editText.getText().length());
        editText.requestFocus();

        updateGravityIcon();
        highlightSelectedColor(textWM.textColor);
        AndroidUtils.showSoftInput(getActivity(), editText);
    }

    /**
     * Removing progressUpdater stops the timeline from following playback. startPlayback posts it
     * again.
     */
    private void pausePlayback() {
        if(mediaPlayer != null) {
            mediaPlayer.pause();
            textureView.removeCallbacks(progressUpdater);
            updatePlayButton();
        }
    }

    /**
     * Nothing happens before the player is created or after it is released.
     */
    private void startPlayback() {
        if(mediaPlayer != null) {
            mediaPlayer.start();
            textureView.post(progressUpdater);
            updatePlayButton();
        }
    }

    /**
     * Clearing the tag marks the next commit as a new item. Each new item starts centred and
     * white.
     */
    private void addNewText() {
        pausePlayback();
        inputPanel.setVisibility(View.VISIBLE);
        editText.setGravity(Gravity.CENTER);
        editText.setTag(null);

        editText.setText("");
        editText.setTextColor(Color.WHITE);
        editText.requestFocus();

        updateGravityIcon();
        highlightSelectedColor(Color.WHITE);
        AndroidUtils.showSoftInput(getActivity(), editText);
    }

    private void onColorSelected(View v) {
        // The tag must be a colour string that Color.parseColor accepts.
        int selectColor = Color.parseColor((String) v.getTag());
        highlightSelectedColor(selectColor);
        editText.setTextColor(selectColor);
    }

    /**
     * Cycles left, centre, right, then left again. Any other gravity is left unchanged, and so is
     * the icon.
     */
    private void cycleGravity() {
        if (editText.getGravity() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            editText.setGravity(Gravity.CENTER);
        } else if (editText.getGravity() == Gravity.CENTER) {
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else if (editText.getGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        updateGravityIcon();
    }

    private void updateGravityIcon() {
        if (editText.getGravity() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            alignButton.setImageResource(R.drawable.u7);
        } else if (editText.getGravity() == Gravity.CENTER) {
            alignButton.setImageResource(R.drawable.u6);
        } else if (editText.getGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            alignButton.setImageResource(R.drawable.u8);
        }
    }

    private void loadTextWatermarks(List<MVController.TextWM> textWMS) {
        for (MVController.TextWM textWM : textWMS) {
            directorLayout.createItemView(textWM, this, false);
            coverFrameView.addFrame(textWM.tuningFrame);
        }
    }

    /**
     * A height of 0 puts the bar back at its layout position.
     */
    private void adjustBottomMargin(int keyboardHeightInPx) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) colorContainer.getLayoutParams();
        layoutParams.bottomMargin = keyboardHeightInPx;
        colorContainer.setLayoutParams(layoutParams);
    }

    /**
     * Selects only the swatch whose tag colour equals the given one. Children without a string tag
     * are deselected.
     */
    private void highlightSelectedColor(int selectColor) {
        int childCount = colorContainer.getChildCount();

        for (int index = 0; index < childCount; index++) {
            View child = colorContainer.getChildAt(index);
            if (child != null) {
                if (child.getTag() instanceof String) {
                    child.setSelected(selectColor == Color.parseColor((String) child.getTag()));
                } else {
                    child.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns the start and end as fractions of the video's duration. For 10000 ms at current 0.2
     * the range is 0.2 to 0.5. At current 0.9 the range would pass the end, so it becomes 0.7 to
     * 1. For a 2000 ms video the range covers the whole video, 0 to 1. Without a player it stays 0
     * to 0.
     */
    private float[] defaultTextRange() {
        float[] startEnd = {0, 0};
        if(mediaPlayer != null && coverFrameView != null) {
            float current = coverFrameView.getCurrentValue();
            int duration = mediaPlayer.getDuration();
            //show text in 3s default.
            if(3000f / duration + current > 1) {
                startEnd[0] = Math.max(0f, 1 - 3000f / duration);
                startEnd[1] = 1;
            } else {
                startEnd[0] = current;
                startEnd[1] = current + 3000f / duration;
            }
        }
        return startEnd;
    }

    /**
     * Setting the field to null makes every later player check treat the video as absent.
     */
    private void releasePlayer(){
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Any earlier player and surface are released first, so a recreated texture never
            // leaves two players alive.
            releasePlayer();
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(session.getMergePath());
            } catch (IOException e) {
                if (DebugLog.debug) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    updatePlayButton();
                    // Moves the timeline to the end, because progressUpdater stops once playback
                    // ends.
                    coverFrameView.setProgress(1f);
                }
            });
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Playback starts only after asynchronous preparation, once the video's size is known.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    adjustSurfaceSize();
                    startPlayback();
                }
            });
            mediaPlayer.prepareAsync();
        }

        // Sets the width from the video area's height while keeping the video's aspect ratio. For
        // a 720x1280 video in a 1000 px area, the width is 562. The overlay layout gets the same
        // size, so text positions line up with the video.
        private void adjustSurfaceSize() {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            int height = videoArea.getHeight();
            int width = (int) (height * 1f * videoWidth / videoHeight);
            ViewUtils.setViewSize(width, height, new View[]{textureView, directorLayout});
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets TextureView release the SurfaceTexture itself.
            if(isPlaying()) {
                // Pausing first also cancels progressUpdater before the player goes away.
                pausePlayback();
            }
            releasePlayer();
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
    };

    /**
     * Polls the player every 8 ms while it plays. At 1500 ms into a 6000 ms video, it sets the
     * progress to 0.25. It stops rescheduling itself once playback has stopped.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(isPlaying()) {
                coverFrameView.setProgress(mediaPlayer.getCurrentPosition() * 1f / mediaPlayer.getDuration());
                textureView.postDelayed(this, 8);
            } else {
                textureView.removeCallbacks(this);
            }
        }
    };
}
