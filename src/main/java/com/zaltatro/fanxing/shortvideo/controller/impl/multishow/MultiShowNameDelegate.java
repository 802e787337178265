/*
 * Sets up the multi-show recording layout and a caption naming everyone taking part. In multi-show
 * mode attachView inflates the stub, pads its top only in double mode, and fills a two-column grid
 * from the session's video list through MultiShowAdapter. It then builds the @-name caption;
 * otherwise it passes the content view straight to the parent delegate. The session is read once
 * in the constructor.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityView;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.MultiShowDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiShowNameDelegate extends MultiShowDelegate {

    private TextView nameText;
    private MultiShowAdapter adapter;

    private RecordActivityView controller;
    private RecordSession session;

    public MultiShowNameDelegate(Activity activity, RecordActivityView controller) {
        super(activity);
        this.controller = controller;
        session = controller.getRecordSession();
    }

    @Override
    public void attachView(View contentView) {
        if (session.isMultiShowMode()) {
            ViewStub multiStub = (ViewStub) contentView.findViewById(R.id.aep);
            attachedView = multiStub.inflate();
            super.attachView(attachedView);

            // The 110 dp top gap applies only in double mode; other multi-show layouts get no
            // padding.
            int space = AndroidUtils.dpToPx(getActivity(), 110.0F);
            if (!session.isMultiShowDoubleMode()) {
                space = 0;
            }
            attachedView.setPadding(0, space, 0, 0);

            recyclerView = (RecyclerView) attachedView.findViewById(R.id.avu);
            listAdapter = new FixGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(listAdapter);

            // Inflated without a parent and handed to MultiShowAdapter, which wraps it in each
            // DataHolder.
            View drawingView = LayoutInflater.from(getActivity()).inflate(R.layout.p8, null);
            adapter = new MultiShowAdapter(getActivity(), drawingView);
            adapter.setData(session.getMultiShowVideos());
            recyclerView.setAdapter(adapter);

            // Built last, from the same session list the adapter shows.
            updateNameText();
        } else {
            super.attachView(contentView);
        }
    }

    // Lists each distinct user once; preview entries stand for the signed-in user
    private void updateNameText() {
        StringBuilder text = new StringBuilder();
        List<SVMultiShowVideoEntity> videos = session.getMultiShowVideos();
        List<Long> addedUser = new ArrayList<>();
        for (SVMultiShowVideoEntity video : videos) {
            // Example: entries by user 7 named A, a preview entry, and user 7 again, with
            // signed-in user 9 named B, yield "@A @B " with a trailing space.
            long kugouId = video.kugou_id;
            String username = video.nick_name;
            if (video.isPreviewMode()) {
                kugouId = UserSession.getKugouId();
                username = UserSession.getCurrentUser().getNickName();
            }
            // Long.equals compares by value, so a repeated id is skipped and first-appearance
            // order is kept.
            if (!addedUser.contains(kugouId)) {
                addedUser.add(kugouId);
                text.append("@")
                        .append(username)
                        .append(" ");
            }
        }
        nameText.setText(text);
    }
}
