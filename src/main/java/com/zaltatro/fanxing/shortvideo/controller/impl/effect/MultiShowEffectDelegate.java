/*
 * In multi-show mode, lays the session's videos out in a two-column grid through EffectAdapter and
 * relays effect and seek events to the holders currently on screen. startEffect and stopEffect
 * send codes 1 and 2 through EffectCallback.EffectDispatcher to visible holders that implement
 * EffectCallback. Starting a drag on the frame seek bar passes its progress to visible
 * RecordCallback holders. Both relays return early unless the layout manager exists.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.effect;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.SeekBar;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordView;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.MultiShowDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.RecordCallback;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;

public class MultiShowEffectDelegate extends MultiShowDelegate implements FrameEditorView.OnFrameSeekListener {

    private RecordView controller;
    private RecordSession session;
    private EffectAdapter adapter;
    private GLSurfaceView glView;

    public MultiShowEffectDelegate(Activity activity, RecordView controller) {
        super(activity);
        this.controller = controller;
        // The session is fetched once here and attachView reads the mode from it, so the
        // controller must already hold one.
        session = controller.getRecordSession();
    }

    @Override
    public void attachView(View contentView) {
        if (session.isMultiShowMode()) {
            ViewStub multiStub = (ViewStub) contentView.findViewById(R.id.aep);
            attachedView = multiStub.inflate();
            // The parent delegate attaches to the inflated multi-show view, not the outer content
            // view.
            super.attachView(attachedView);

            recyclerView = (RecyclerView) attachedView.findViewById(R.id.avu);
            // The grid's visible positions are what notifyLifecycle and onStartTrackingTouch walk
            // over.
            listAdapter = new FixGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(listAdapter);

            // Inflated with no parent; EffectAdapter receives this view and passes it to the
            // DataHolder cells it creates.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.p8, null);
            glView = (GLSurfaceView) view.findViewById(R.id.azu);

            adapter = new EffectAdapter(getActivity(), view);
            adapter.setData(session.getMultiShowVideos());
            recyclerView.setAdapter(adapter);
        } else {
            // Single-show path: only the aeo view is attached and no grid is built here.
            super.attachView(contentView.findViewById(R.id.aeo));
        }
    }

    public View getMultiShowView() {
        return attachedView;
    }

    public void startEffect() {
        notifyLifecycle(1);
    }

    public void stopEffect() {
        notifyLifecycle(2);
    }

    // Forwards the lifecycle code to every visible holder that handles effects
    private void notifyLifecycle(int lifecycle) {
        if (listAdapter == null) return;
        // Positions are inclusive: with first 0 and last 3 the loop checks holders at 0, 1, 2 and
        // 3.
        int startOfVisibleItem = listAdapter.findFirstVisibleItemPosition();
        int endOfVisibleItem = listAdapter.findLastVisibleItemPosition();
        FxLogger.debug("SVMultiShowEffectDelegate", "onStopRecording: first = " + startOfVisibleItem + ",last = " + endOfVisibleItem);
        for (int i = startOfVisibleItem; i < (endOfVisibleItem + 1); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            // Holders not implementing EffectCallback are passed over.
            if (holder instanceof EffectCallback) {
                EffectCallback callback = (EffectCallback) holder;
                EffectCallback.EffectDispatcher.dispatch(callback, lifecycle);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The seek bar's progress at the moment a drag begins is sent to each visible holder
        // implementing RecordCallback as onDeleteRecordPcs.
        if (listAdapter == null || seekBar == null) return;
        int startOfVisibleItem = listAdapter.findFirstVisibleItemPosition();
        int endOfVisibleItem = listAdapter.findLastVisibleItemPosition();
        FxLogger.debug("SVMultiShowEffectDelegate", "onStopRecording: first = " + startOfVisibleItem + ",last = " + endOfVisibleItem);
        for (int i = startOfVisibleItem; i < (endOfVisibleItem + 1); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof RecordCallback) {
                RecordCallback callback = (RecordCallback) holder;
                callback.onDeleteRecordPcs(seekBar.getProgress());
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
