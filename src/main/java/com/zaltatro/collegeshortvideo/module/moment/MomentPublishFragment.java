/*
 * Shows the screen for publishing a moment or an event, picked by the "extra_type" argument, and
 * hands layout, images and results to a WishPublishView driven by a WishPresenter. onViewCreated
 * sets the title first because that step also reads pageType, which the presenter is then built
 * with. Images passed in the arguments are shown after the presenter's first refresh.
 */
package com.zaltatro.collegeshortvideo.module.moment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.wish.presenter.WishPresenter;
import com.zaltatro.collegeshortvideo.module.wish.presenter.contract.WishPublishContract;
import com.zaltatro.collegeshortvideo.module.wish.view.WishPublishView;
import com.zaltatro.common.utils.FileUtils2;

import java.util.List;

public class MomentPublishFragment extends DelegateFragment {
    private WishPublishContract.Presenter presenter;
    private WishPublishContract.View2 publishView;
    private int pageType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ak, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        publishView = new WishPublishView();
        // The view is set up before the presenter, which receives it in its constructor.
        publishView.initView(this, view);
        presenter = new WishPresenter(publishView, pageType);
        presenter.refresh();
        loadInitialImages();
    }

    private void initTitle() {
        if (getArguments() != null) {
            // Missing arguments leave type 0, the moment page.
            pageType = getArguments().getInt("extra_type", 0);
        }
        if (pageType == 1) {
            ((TextView) findView(getView(), R.id.hv)).setText("活动");
        }else{
            ((TextView) findView(getView(), R.id.hv)).setText("动态");
        }
    }

    private void loadInitialImages() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String capturePath = arguments.getString("camera_save_path");
        List<ImageEntry> images = arguments.getParcelableArrayList("key_send_multi_images");
        // A passed image list wins; the camera file path is used only when no list was given and
        // that file exists.
        if (images != null && images.size() > 0) {
            publishView.showImages(images);
        } else if (FileUtils2.isFileExist(capturePath)) {
            publishView.setMediaId(capturePath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its codes, is forwarded to the publish view.
        publishView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Text watchers are removed along with the view so they do not outlive it.
        publishView.removeTextWatchers();
    }

    @Override
    protected String getPageName() {
        return pageType == 0 ? "发布动态" : "发布活动";
    }
}
