/*
 * Runs the header strip. onViewEvent finds the back view and tip view, sends their clicks to the
 * owning listener, and shows a coloured background at zero alpha. The listener then pushes the
 * title through showAudioName and the fade through setHeaderAlpha. Which field becomes the title
 * depends on the audio type stored in AudioState. Every view field is null until onViewEvent runs,
 * so both push methods must come after it.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioHeadPresenter2 implements View.OnClickListener, AudioCollectionContracts.AudioEntityView {

    private final Interpolator interpolator = new FastOutSlowInInterpolator();
    private AudioCollectionContracts.AudioDetailListener presenter;
    private TextView nameText;
    private View bgView;
    private AudioState audioModel;
    private Context context;
    private Facade facade;
    private View tipView;

    public AudioHeadPresenter2(Facade facade, AudioCollectionContracts.AudioDetailListener presenter) {
        this.presenter = presenter;
        this.facade = facade;
        // The context is the activity. showAudioName uses it to load the fixed title string for
        // type 3.
        context = facade.getActivity();
        audioModel = facade.getService(AudioState.class);
    }

    @Override
    public void onViewEvent(View rootView) {
        rootView.findViewById(R.id.adp).setOnClickListener(this);
        tipView = rootView.findViewById(R.id.ads);
        // adp and ads are the only clickable ids here. onClick sends them to openEditor and
        // finishActivity, and ignores any other id.
        tipView.setOnClickListener(this);
        bgView = rootView.findViewById(R.id.adn);
        bgView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.s7));
        // The background is made visible but fully transparent, so setHeaderAlpha only has to
        // change its alpha.
        bgView.setAlpha(0);
        bgView.setVisibility(View.VISIBLE);
        nameText = rootView.findViewById(R.id.adq);
        ViewUtils.adaptView(tipView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ads:
                presenter.openEditor();
                break;
            case R.id.adp:
                presenter.finishActivity();
                break;
        }
    }

    @Override
    public void setHeaderAlpha(float p) {
        bgView.setVisibility(View.VISIBLE);
        // Alpha stays 0 until p passes 0.68 and then grows with the square. For p=0.84 it is
        // (3.125*0.16)^2 = 0.25, and for p=1.0 it is (3.125*0.32)^2 = 1.0.
        bgView.setAlpha((float) Math.pow(Math.max(0, 3.125 * (p - 0.68)), 2));
    }

    @Override
    public void showAudioName(AudioEntity headEntity) {
        if(headEntity != null){
            // Type 1 shows audio_name and type 2 shows song_name, each only when it is non-empty,
            // so an empty name leaves the earlier text. Type 3 shows R.string.uz and hides the tip
            // view. Any other type, or a null entity, changes nothing.
            int audioType =audioModel.getAudioType();
            if (audioType == 1) {
                if(!TextUtils.isEmpty(headEntity.audio_name)) {
                    nameText.setText(headEntity.audio_name);
                }
            }else if(audioType == 2){
                if(!TextUtils.isEmpty(headEntity.song_name)) {
                    nameText.setText(headEntity.song_name);
                }
            }else if(audioType == 3){
                nameText.setText(context.getResources().getString(R.string.uz));
                tipView.setVisibility(View.GONE);
            }
        }
    }

}
