/*
 * Shows the college's moment feed in a RecyclerView taken from the host's content view, with a
 * message text in the header. showMoments hides the message and gives the list to the adapter.
 * showError shows the message, picks an icon by error code and cuts the list down to the header
 * row.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MomentAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public class CollegeMomentViewImpl implements CollegeMomentView {
    private RecyclerView recyclerView;
    private MomentAdapter adapter ;
    private TextView emptyText;
    private CollegeHost context;

    public CollegeMomentViewImpl(CollegeHost context) {
        this.context = context;
        recyclerView = (RecyclerView) ViewUtils.findView(context.getContentView(),R.id.ac);
        // Takes the adapter already set on the RecyclerView, so it must be installed before this
        // view is built; otherwise adapter is null.
        adapter = (MomentAdapter) recyclerView.getAdapter();
        emptyText = (TextView) ViewUtils.findView(context.getHeaderView(),R.id.awi);
    }
    @Override
    public void showMoments(List<MomentEntity> moments) {
        ViewUtils.hide(emptyText);
        adapter.setData(moments);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        ViewUtils.show(emptyText);
        emptyText.setText(errorMsg);
        context.reload();
        // Code 1 hides the message that was just shown, and codes 2 and 3 add a top icon. Any
        // other code keeps the text with whatever icon it had before.
        switch (errorCode){
            case 1:
                ViewUtils.hide(emptyText);
                break;
            case 2:
                Drawable emptyD =  emptyText.getContext().getResources().getDrawable(R.drawable.a_8);
                // setCompoundDrawables draws only drawables whose bounds are set, so the minimum
                // size is applied first.
                emptyD.setBounds(0,0,emptyD.getMinimumWidth(),emptyD.getMinimumHeight());
                emptyText.setCompoundDrawables(null,emptyD,null,null);
                break;
            case 3:
                Drawable netErrorD =  emptyText.getContext().getResources().getDrawable(R.drawable.a_r);
                netErrorD.setBounds(0,0,netErrorD.getMinimumWidth(),netErrorD.getMinimumHeight());
                emptyText.setCompoundDrawables(null,netErrorD,null,null);
                break;
        }
        // Keeps only MomentEntity.HEADER, so the header row stays while every moment is dropped.
        adapter.setData(Collections.singletonList(MomentEntity.HEADER));
        adapter.notifyDataSetChanged();
    }
}
