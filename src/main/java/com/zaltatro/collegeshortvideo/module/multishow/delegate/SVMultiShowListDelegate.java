/*
 * Shows the show's videos in a two-column grid and turns the adapter's replace and add taps into
 * recorder launches. Each launch works on a JSON copy of the show data, so the list bound to the
 * adapter is not changed by these taps. The copy is marked and then handed to the recorder
 * activity.
 */
package com.zaltatro.collegeshortvideo.module.multishow.delegate;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;

public class SVMultiShowListDelegate extends BasePresenter implements SVMultiShowAdapter.MultiShowActionListener {

    private SVMultiShowData showEntities;

    private SVMultiShowAdapter adapter;
    private RecyclerView list;

    public SVMultiShowListDelegate(Activity activity, SVMultiShowData data) {
        super(activity);
        showEntities = data;
        adapter = new SVMultiShowAdapter();
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void attachView(View delegateView) {
        ViewStub _vStub = delegateView.findViewById(R.id.vt);
        // The inflated stub content, not delegateView, is what gets passed to the base attachView.
        attachedView = _vStub.inflate();
        super.attachView(attachedView);

        list = delegateView.findViewById(R.id.avu);
        list.setLayoutManager(new FixGridLayoutManager(getActivity(), 2));
        list.setAdapter(adapter);

        // showEntities is dereferenced here. The start fragment picks this delegate only for
        // non-null data holding more than two videos.
        adapter.setData(showEntities.videos);
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public void onReplaceAt(int position) {
        SVMultiShowData _copy = SVMultiShowData.from(showEntities);
        // Null only when the copy has no video list. The chosen video is switched to preview mode,
        // and replace_flag marks the copy as the edit-and-reshoot case.
        SVMultiShowVideoEntity _replaced = _copy.getMultiShowVideoAt(position);
        if (_replaced != null){
            _replaced.mode = SVMultiShowVideoEntity.MODE_PREVIEW;
        }
        _copy.replace_flag = 1;
        FxShortVideoRecorderActivity.startWithMultiShow(getActivity(), null, null, _copy);
    }

    @Override
    public void onAddVideo(SVMultiShowVideoEntity data) {
        SVMultiShowData _copy = SVMultiShowData.from(showEntities);
        SVMultiShowVideoEntity _added = SVMultiShowVideoEntity.from(SVMultiShowVideoEntity.MODE_PREVIEW);
        _copy.addMultiShowVideo(_added);
        // Set after adding, so the index equals the new size: with 3 videos the added entry gets
        // 4. If the copy has no list, nothing is added and the index becomes 0.
        _added.video_index = _copy.getMultiShowVideoSize();
        FxShortVideoRecorderActivity.startWithMultiShow(getActivity(), null, null, _copy);
    }
}
