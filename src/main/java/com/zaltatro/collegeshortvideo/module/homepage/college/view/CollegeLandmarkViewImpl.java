/*
 * Shows the college's landmarks as a horizontal list in the host's header, moving between loading,
 * empty and filled states. Each state change shows or hides the empty layout, the list, the
 * placeholder and the add button, then calls context.reload(). Taps on landmark items and on the
 * add button both go to the host's shared click listener.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;
import com.zaltatro.collegeshortvideo.module.homepage.college.list.LandMarkAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.college.list.SpacingItemDecoration;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.List;

public class CollegeLandmarkViewImpl implements CollegeLandmarkView {
    private CollegeHost context;
    private View emptyLayout ;
    private View addPlaceButton ;
    private View placeholderView ;
    private RecyclerView landmarkList;
    private LandMarkAdapter landmarkAdapter;

    public CollegeLandmarkViewImpl(CollegeHost context) {
        this.context = context;
        View root = context.getHeaderView();
        emptyLayout = ViewUtils.findView(root,R.id.awg);
        // Made visible here, then hidden again by the showLoading call at the end of the
        // constructor.
        emptyLayout.setVisibility(View.VISIBLE);
        addPlaceButton = ViewUtils.findView(root, R.id.awo);
        placeholderView = ViewUtils.findView(root, R.id.awn);

        landmarkList = (RecyclerView) ViewUtils.findView(root, R.id.awp);
        // Horizontal and not reversed, so landmarks scroll sideways in the order given.
        landmarkList.setLayoutManager(new LinearLayoutManager(landmarkList.getContext(),LinearLayoutManager.HORIZONTAL,false));
        landmarkAdapter = new LandMarkAdapter();
        landmarkList.addItemDecoration(new SpacingItemDecoration());
        landmarkList.setAdapter(landmarkAdapter);

        landmarkAdapter.setOnItemClickListener(context.getClickListener());

        addPlaceButton.setOnClickListener(context.getClickListener());
        // The tag under R.id.awq lets the shared click listener tell this button apart from
        // landmark items.
        addPlaceButton.setTag(R.id.awq,"add_place");

        showLoading();
    }

    @Override
    public void showLandmarks(List<LandMarkEntity> place, boolean myCollege) {
        // Shows the list and hides the add button; showEmpty does the reverse. Both keep the
        // placeholder visible.
        ViewUtils.show(emptyLayout,landmarkList,placeholderView);
        ViewUtils.hide(addPlaceButton);
        // The flag goes to the adapter with the data, and notifyDataSetChanged then redraws every
        // row.
        landmarkAdapter.setLandMarks(place,myCollege);
        landmarkAdapter.notifyDataSetChanged();
        context.reload();
    }

    @Override
    public void showEmpty() {
        ViewUtils.show(emptyLayout,addPlaceButton,placeholderView);
        ViewUtils.hide(landmarkList);
        context.reload();
    }

    @Override
    public void showLoading() {
        // Hides the whole empty layout, children included, until showLandmarks or showEmpty shows
        // it again.
        ViewUtils.hide(emptyLayout);
        context.reload();
    }
}
