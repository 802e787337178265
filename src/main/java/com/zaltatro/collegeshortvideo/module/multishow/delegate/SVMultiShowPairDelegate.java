/*
 * Drives the two-video layout: the creator's cover on the left, the other cover on the right, and
 * two buttons that open the recorder. One button marks the second video of an exactly-two-video
 * show for replacement. The other appends a new preview video for the current user. As in the grid
 * layout, each launch edits a JSON copy of the show data rather than the data on screen.
 */
package com.zaltatro.collegeshortvideo.module.multishow.delegate;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.collegeshortvideo.widget.SVFixRatioImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;

public class SVMultiShowPairDelegate extends BasePresenter implements View.OnClickListener {

    private SVFixRatioImageView leftImage,  rightImage;

    private SVMultiShowData showEntities;


    public SVMultiShowPairDelegate(Activity activity, SVMultiShowData showEntities) {
        super(activity);
        this.showEntities = showEntities;
    }

    @Override
    public void attachView(View delegateView) {
        super.attachView(delegateView);

        ViewStub _vStub = delegateView.findViewById(R.id.vs);
        // If no stub is found, attachedView keeps its existing value, and the lookups below use
        // that.
        if (_vStub != null){
            attachedView = _vStub.inflate();
        }

        if (attachedView != null) {
            leftImage = attachedView.findViewById(R.id.azq);
            rightImage = attachedView.findViewById(R.id.azr);
            // azs and azt are the replace and add buttons, and onClick tells them apart by view
            // id.
            attachedView.findViewById(R.id.azs).setOnClickListener(this);
            attachedView.findViewById(R.id.azt).setOnClickListener(this);

            leftImage.setFixWidth(true);
            rightImage.setFixWidth(true);
        }

        loadCovers();

    }

    @Override
    public void onClick(View v) {
    	int _id = v.getId();
		if (_id == R.id.azs) {
            SVMultiShowData _copy = SVMultiShowData.from(showEntities);
            // Any other count makes this tap do nothing. Index 1 is the second of the two entries.
            if (_copy.getMultiShowVideoSize() == 2) {
                SVMultiShowVideoEntity _replaced = _copy.getMultiShowVideoAt(1);
                _replaced.mode = SVMultiShowVideoEntity.MODE_PREVIEW;
                _copy.replace_flag = 1;
                FxShortVideoRecorderActivity.startWithMultiShow(getActivity(), null, null, _copy);
            }
        } else if (_id == R.id.azt) {
            SVMultiShowData _copy = SVMultiShowData.from(showEntities);
            SVMultiShowVideoEntity _added = SVMultiShowVideoEntity.from(SVMultiShowVideoEntity.MODE_PREVIEW);
            // Matches the grid layout's add: with 2 videos the new entry gets video_index 3.
            _copy.addMultiShowVideo(_added);
            _added.video_index = _copy.getMultiShowVideoSize();
            FxShortVideoRecorderActivity.startWithMultiShow(getActivity(), null, null, _copy);
        }

    }

    private void loadCovers(){
        // Every non-creator cover loads into rightImage, so with several the last one shows.
        // Nothing is loaded when showEntities is null.
        if (showEntities == null) {
            return;
        }
        for (SVMultiShowVideoEntity _entity : showEntities.videos) {
            boolean isCreator = _entity.video_type == SVMultiShowVideoEntity.TYPE_CREATOR;
            if (isCreator){
                // The creator's cover always goes to leftImage, so a later creator entry would
                // overwrite an earlier one.
                DraweeLoader.of(leftImage)
                        .setUrl(_entity.cover)
                        .setPlaceholder(R.color.rn)
                        .load();
            }else {
                DraweeLoader.of(rightImage)
                        .setUrl(_entity.cover)
                        .setPlaceholder(R.color.rn)
                        .load();
            }
        }
    }
}
