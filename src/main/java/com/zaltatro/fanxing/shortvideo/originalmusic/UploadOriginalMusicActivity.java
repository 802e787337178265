/*
 * Runs the three-step original-music upload flow on one screen. Step one picks audio and
 * accompaniment through MusicSelectionHelper, step two edits song info through MusicCoverEditor,
 * and step three passes both to PublishStep3Controller to save. currentStep decides what the
 * shared next button does and which layout shows, and each step advances only after its check
 * passes. Going back, through the top-bar home button or the back key, moves down one step and
 * finishes the activity from step one. Activity results and destruction are passed on to whichever
 * helpers exist.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.originalmusic.widget.ProgressIndicationView;

/**
 * 说明：上传原创音乐
 */
public class UploadOriginalMusicActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * 步骤指示器
     */
    private ProgressIndicationView progressView;
    /**
     * 第1步布局
     */
    private View stepOneLayout;
    /**
     * 第2步布局
     */
    private View stepTwoLayout;
    /**
     * 第3步布局
     */
    private View stepThreeLayout;
    /**
     * 下一步按钮
     */
    private View nextButton;
    /**
     * 下一步文字
     */
    private TextView nextText;
    /**
     * 当前步骤
     */
    private int currentStep = 1;

    /**
     * Created only on entering step three, so it is null before that.
     */
    private PublishStep3Controller uploader;
    private MusicSelectionHelper musicSelector;
    /**
     * Rebuilt each time step two is shown, and null until the first time it is.
     */
    private MusicCoverEditor infoEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw);
        initViews();
        setNewTitleBar();
        initPlaceholder();
        initSelector();
    }

    private void initViews() {
        progressView = (ProgressIndicationView) findViewById(R.id.rv);
        stepOneLayout = findViewById(R.id.ry);
        stepTwoLayout = findViewById(R.id.rz);
        stepThreeLayout = findViewById(R.id.s0);
        nextButton = findViewById(R.id.rx);
        nextText = (TextView) findViewById(R.id.s1);

        progressView.setStep(1);

        nextButton.setOnClickListener(this);
        setSlidingEnabled(true);

        // The top-bar home button steps back one stage instead of leaving the screen at once.
        getTopBar().getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousStep();
            }
        });
    }

    private void initSelector() {
        musicSelector = new MusicSelectionHelper(this);
    }

    /*监听*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rx:
                switch (currentStep) {
                    case 1:
                        BiController.getInstance().track(new ItemStatEvent(this, TrackEvent.event13513).setSvar1Value("选择歌曲"));
                        // Step one needs a main audio pick, and checkAudioSelected shows a toast
                        // when there is none.
                        if (musicSelector.checkAudioSelected()) {
                            showStepTwo();
                        }
                        break;
                    case 2:
                        BiController.getInstance().track(new ItemStatEvent(this, TrackEvent.event13513).setSvar1Value("歌曲信息"));
                        if (infoEditor.validateInput()) {
                            showStepThree();
                        }
                        break;

                    case 3:
                        BiController.getInstance().track(new ItemStatEvent(this, TrackEvent.event13516));
                        // Saving starts only when a network is available. Otherwise a centered
                        // toast is shown and the screen stays on step three.
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            ToastUtils.makeTextWithGravity(this, "请检查网络连接~", Gravity.CENTER);
                        } else {
                            uploader.startSave();
                        }
                        break;
                }
                break;
        }
    }


    private void showStepOne() {
        currentStep = 1;
        progressView.setStep(currentStep);
        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);
        stepThreeLayout.setVisibility(View.GONE);
        setSlidingEnabled(true);
        nextText.setText("下一步");
    }

    private void showStepTwo() {
        currentStep = 2;
        progressView.setStep(currentStep);
        // Built fresh with the current audio, so a newly picked audio reaches the editor each time
        // step two is entered.
        infoEditor = new MusicCoverEditor(this);
        infoEditor.setMusicEntity(musicSelector.getAudioEntity());
        stepOneLayout.setVisibility(View.GONE);
        stepTwoLayout.setVisibility(View.VISIBLE);
        stepThreeLayout.setVisibility(View.GONE);
        setSlidingEnabled(true);
        nextText.setText("下一步");
    }

    private void showStepThree() {
        currentStep = 3;
        progressView.setStep(currentStep);
        uploader = new PublishStep3Controller(this);
        // The controller reads its intent data first, then receives the edited entity and the
        // accompaniment.
        uploader.loadFromIntent();
        uploader.setEntity(infoEditor.getMusicEntity());
        uploader.setAccompany(musicSelector.getCoverEntity());

        stepOneLayout.setVisibility(View.GONE);
        stepTwoLayout.setVisibility(View.GONE);
        stepThreeLayout.setVisibility(View.VISIBLE);
        // Sliding is turned off in the final step and turned back on in the earlier ones.
        setSlidingEnabled(false);
        nextText.setText("提交");
    }

    private void goToPreviousStep() {
        // The step is decremented first. From step 3 it becomes 2, so the uploader is released and
        // step two is rebuilt. From step 1 it becomes 0, which finishes the activity.
        currentStep--;
        if (currentStep == 2) {
            // uploader is set here, because currentStep only reaches 3 through showStepThree,
            // which creates it.
            uploader.release();
            showStepTwo();
        } else if (currentStep == 1) {
            showStepOne();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result, and MusicSelectionHelper acts only on request codes 1
        // and 2.
        if (musicSelector != null)
            musicSelector.onActivityResult(requestCode, resultCode, data);
        if (infoEditor != null)
            infoEditor.onActivityResult(requestCode, resultCode, data);
    }

    private void initPlaceholder() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicSelector != null)
            musicSelector.release();
        if (infoEditor != null)
            infoEditor.release();
        if (uploader != null)
            uploader.release();
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed here so it moves one step back rather than closing the screen. Only
        // other keys reach the uploader.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToPreviousStep();
            return true;
        }

        if (uploader != null) {
            boolean handled = uploader.handleKeyEvent(keyCode, event);
            if (handled)
                return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected String getPageName() {
        return "上传原创音乐";
    }
}
