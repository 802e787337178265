/*
 * Drives the audio-picking step of the original-music upload screen. It wires views in the host
 * activity to open the local audio picker, using request code 1 for the main audio and 2 for the
 * accompaniment. It applies the picked MusicEntity when the host forwards onActivityResult. The
 * main audio is kept in audioEntity and the accompaniment in coverEntity, and the upload flow
 * reads both later. The host must forward results, and must call release when done, which drops
 * the activity reference.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;
import com.zaltatro.shortvideo.common.util.ClickUtils;

public class MusicSelectionHelper implements View.OnClickListener {

    private Activity activity;
    /**
     * 当前选择音频
     */
    private MusicEntity audioEntity;
    /**
     * 伴奏实体类
     */
    private MusicEntity coverEntity;

    /**
     * 选择歌曲View
     */
    private View selectAudioView;
    /**
     * 选择伴奏文字
     */
    private TextView selectAudioLabel;
    /**
     * Shows the picked main audio's file name with the music icon.
     */
    private TextView audioNameText;
    /**
     * 上传音频提示文字
     */
    private TextView audioHint;
    private View coverPickedView;
    private TextView coverNameText;
    private View coverPickButton;
    /**
     * One shared, half-transparent icon goes to the left of both file names. Its bounds have to be
     * set because setCompoundDrawables does not size the drawable itself.
     */
    private Drawable musicIcon;

    public MusicSelectionHelper(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        selectAudioView = activity.findViewById(R.id.ra);
        selectAudioLabel = (TextView) activity.findViewById(R.id.rg);
        audioNameText = (TextView) activity.findViewById(R.id.rb);
        audioHint = (TextView) activity.findViewById(R.id.rf);
        coverPickedView = activity.findViewById(R.id.rc);
        coverPickButton = activity.findViewById(R.id.rd);
        coverNameText = (TextView) activity.findViewById(R.id.re);

        musicIcon = activity.getResources().getDrawable(R.drawable.ab8);
        musicIcon.setBounds(0, 0, musicIcon.getMinimumWidth(), musicIcon.getMinimumHeight());
        musicIcon.setAlpha(128);

        selectAudioView.setOnClickListener(this);
        selectAudioLabel.setOnClickListener(this);
        coverPickButton.setOnClickListener(this);
    }

    public MusicEntity getAudioEntity() {
        return audioEntity;
    }

    /**
     * Shows a long toast and returns false when no main audio has been picked. The upload screen
     * calls this to block leaving step one.
     */
    public boolean checkAudioSelected() {
        if (getAudioEntity() == null) {
            ToastUtils.makeLongText(activity, "你还没有选择音频呢");
            return false;
        }
        return true;
    }

    public MusicEntity getCoverEntity() {
        return coverEntity;
    }

    /*监听*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ra:
                // Rapid repeat taps are ignored so the picker does not start twice.
                if (!ClickUtils.isFastClick()) {
                    BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13511));
                    Intent intent = new Intent(activity, SelectLocalAudioActivity.class);
                    intent.putExtra("result_request_key", 1); // 启动Activity的request_key为1
                    activity.startActivityForResult(intent, 1);
                }

                break;
            case R.id.rg:
            // The label and the button both choose the accompaniment, so they share one branch and
            // request code 2.
            case R.id.rd:
                if (!ClickUtils.isFastClick()) {
                    BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13512));
                    Intent intent = new Intent(activity, SelectLocalAudioActivity.class);
                    intent.putExtra("result_request_key", 2);//启动Activity的request_key为2
                    activity.startActivityForResult(intent, 2);
                }

                break;
        }
    }

    /**
     * resultCode is not checked: the picker returns its request key as the result code, and only
     * requestCode selects the branch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            applySelectedMusic(requestCode, data);
        } else if (requestCode == 2) {
            applySelectedMusic(requestCode, data);
        }
    }

    private void applySelectedMusic(int requestCode, Intent data) {
        // A cancelled pick brings no intent or no entity and leaves the current selection
        // unchanged.
        if (data == null) {
            return;
        }

        MusicEntity musicEntity = (MusicEntity) data.getSerializableExtra("result_key");
        if (musicEntity == null) {
            return;
        }

        if (requestCode == 1) {
            // When the main audio is picked again, the image fields from the earlier selection are
            // copied onto the new entity, so they survive the swap.
            if (audioEntity != null) {
                musicEntity.image = audioEntity.image;
                musicEntity.audio_bss_img = audioEntity.audio_bss_img;
                musicEntity.audio_bss_img_bucket = audioEntity.audio_bss_img_bucket;
            }
            audioEntity = musicEntity;
            audioNameText.setText(musicEntity.filename);
            audioNameText.setCompoundDrawables(musicIcon, null, null, null);
        } else if (requestCode == 2) {
            coverEntity = musicEntity;
            // Once an accompaniment is chosen, the hint and label are hidden, and the picked name
            // plus the button to change it are shown.
            audioHint.setVisibility(View.GONE);
            selectAudioLabel.setVisibility(View.GONE);
            coverPickedView.setVisibility(View.VISIBLE);
            coverPickButton.setVisibility(View.VISIBLE);
            coverNameText.setText(musicEntity.filename);
            coverNameText.setCompoundDrawables(musicIcon, null, null, null);
        }
    }

    public void release() {
        activity = null;
    }
}
