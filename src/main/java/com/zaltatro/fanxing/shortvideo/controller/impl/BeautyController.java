/*
 * Runs the beauty and filter panel of the recording screen. Beauty parameters are restored from
 * preferences, or built as four defaults, and bound to a radio group and a strength seek bar; each
 * change goes to the owning RecordController through applyBeauty. A category radio group switches
 * between the filter list, backed by FilterAdapter over the controller's filter panel, and the
 * seek-bar controls. The calls run in order: the constructor loads params, attachView wires the
 * views, onCreate applies every param and shows the panel, and bindData checks the stored radio
 * button. beautyParams and paramList hold the same SvBeautyParam objects, so seek-bar edits reach
 * the list that onSaveState persists.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.record.SvBeautyParam;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.AnimationHelper;
import com.zaltatro.fanxing.shortvideo.adapter.FilterAdapter;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.util.SenseResourceLoader;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BeautyController extends BaseController implements OnItemClickListener,
        OnCheckedChangeListener {
    /** 滤镜列表 */
    private FxHorizontalListView beautyListView;
    /** 美颜面板 */
    private View panelView;
    private View hintView;
    /** 滤镜/美颜切换 */
    private RadioGroup categoryGroup;
    /** 美颜参数选择 */
    private RadioGroup beautyGroup;
    /** 美颜参数强度滑块 */
    private SeekBar strengthSeekBar;
    private TextView valueText;

    /**
     * Params keyed by their id, 1 to 4 for the defaults; selectedId indexes into it.
     */
    private SparseArray<SvBeautyParam> beautyParams;

    /**
     * The list that is serialized to and from preferences; its non-null entries are the same
     * objects stored in beautyParams.
     */
    private List<SvBeautyParam> paramList;

    /**
     * Id of the param the seek bar edits; it becomes 0 for an unmapped radio id, and then
     * beautyParams.get returns null and seek-bar moves change nothing.
     */
    private int selectedId = 1;

    public BeautyController(RecordController mController) {
        super(mController);

        // Runs before attachView, so params and selectedId come from prefs before any view exists.
        initParams();
    }

    /**
     * Can run on every camera open, and each run installs a fresh FilterAdapter; onSessionDestroy
     * detaches it again.
     */
    public void bindData() {
        if (beautyListView != null) {
            beautyListView
                    .setAdapter(new FilterAdapter(getController().getContext(), getController().getFilterPanel()));
            beautyListView.setOnItemClickListener(this);
        }
        // Needs attachView to have run. If this changes the checked button, the listener fires,
        // selectParam moves the seek bar, and its change callback applies the stored value.
        beautyGroup.check(paramIdToRadioId(selectedId));
    }

    @Override
    public void onCameraOpened() {
        bindData();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        refreshAllParams();
        show();
    }

    @Override
    public void attachView(View mRoot) {
        panelView = ViewUtils.findView(mRoot, R.id.er);
        beautyListView = (FxHorizontalListView) ViewUtils.findView(mRoot, R.id.ev);
        hintView = ViewUtils.findView(mRoot, R.id.ew);
        categoryGroup = (RadioGroup) ViewUtils.findView(mRoot, R.id.es);
        beautyGroup = (RadioGroup) ViewUtils.findView(mRoot, R.id.ez);
        strengthSeekBar = (SeekBar) ViewUtils.findView(mRoot, R.id.ex);
        valueText = (TextView) ViewUtils.findView(mRoot, R.id.ey);

        categoryGroup.setOnCheckedChangeListener(this);
        beautyGroup.setOnCheckedChangeListener(this);
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件
            }
        });
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the programmatic setProgress in selectParam, so switching params
                // re-applies that param's stored progress.
                SvBeautyParam param = beautyParams.get(selectedId);
                if (param != null) {
                    param.updateValue(progress);
                    // The whole map is passed along with the changed param, so the controller
                    // receives every current value, not just the edited one.
                    getController().applyBeauty(param, beautyParams);
                }
                // The label updates even when no param matches selectedId.
                valueText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Pushes each stored param to the controller once, in ascending id order, since SparseArray
     * keeps its keys sorted.
     */
    private void refreshAllParams() {
        int size = beautyParams.size();
        for (int i = 0; i < size; i++) {
            SvBeautyParam param = beautyParams.valueAt(i);
            getController().applyBeauty(param, beautyParams);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener, so the group reference decides which branch runs.
        if (group == categoryGroup) {
            if (checkedId == R.id.et) {// 滤镜
                BiController.getInstance().dispatch(TrackEvent.event13529);
                showListPanel();
            } else if (checkedId == R.id.eu) {// 美颜
                BiController.getInstance().dispatch(TrackEvent.event13820);
                showSeekPanel();
            }
        } else if (group == beautyGroup) {
            selectParam(checkedId);
        }
    }

    private void showSeekPanel() {
        ViewUtils.hideViews(beautyListView);
        ViewUtils.showViews(panelView, hintView);
    }

    private void showListPanel() {
        ((BaseAdapter) beautyListView.getAdapter()).notifyDataSetChanged();
        ViewUtils.hideViews(hintView);
        ViewUtils.showViews(panelView, beautyListView);
    }

    /**
     * Loads the cache first; if no usable list was cached, it builds four defaults and mirrors
     * them into paramList, otherwise it indexes the cached entries by mId.
     */
    private void initParams() {
        SenseResourceLoader.copyDefaultFilter();

        if (beautyParams == null) {
            beautyParams = new SparseArray<SvBeautyParam>();
        }
        loadParamsFromCache();
        // An empty cached list falls back to the defaults just like a missing one.
        if (paramList == null || paramList.isEmpty()) {
            beautyParams.put(1, new SvBeautyParam(
                    1, 0.45f, 0.2f, 1f, "美白"));
            beautyParams.put(2, new SvBeautyParam(
                    2, 0.55f, 0.2f, 1f, "磨皮"));
            beautyParams.put(3, new SvBeautyParam(
                    3, 0.15f, 0.0f, 1f, "大眼"));
            beautyParams.put(4, new SvBeautyParam(
                    4, 0.22f, 0.0f, 1f, "瘦脸"));

            if (paramList == null) {
                paramList = new ArrayList<SvBeautyParam>();
            }
            // The list is filled in key order, so the saved JSON lists ids 1, 2, 3, 4.
            final int size = beautyParams.size();
            for (int i = 0; i < size; i++) {
                paramList.add(beautyParams.valueAt(i));
            }
        } else {
            // Null entries are skipped. With a duplicate mId the later entry wins in the map, but
            // both stay in paramList.
            for (SvBeautyParam param : paramList) {
                if (param != null) {
                    beautyParams.put(param.mId, param);
                }
            }
        }

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Only this method writes the params to preferences; onDestroy just hides the panel.
     */
    public void onSaveState() {
        saveParamsToCache();
    }

    @Override
    public void onDestroy() {
        hide();
    }

    @Override
    public void onSessionDestroy() {
        // Clears the adapter and listener; the next bindData restores both.
        if (beautyListView != null) {
            beautyListView.setAdapter(null);
            beautyListView.setOnItemClickListener(null);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void show() {
        // Needs attachView to have run, since beautyListView is dereferenced right after.
        AnimationHelper.showView(FxApplication.appContext, panelView,
                R.anim.u);
        // Reports the event for whichever subpanel is currently visible.
        if (beautyListView.getVisibility() == View.VISIBLE) {
            BiController.getInstance().dispatch(TrackEvent.event13529);
        } else {
            BiController.getInstance().dispatch(TrackEvent.event13820);
        }
    }

    @Override
    public void hide() {
        AnimationHelper.hideView(FxApplication.appContext, panelView,
                R.anim.o);
    }

    @Override
    public int getState() {
        return 1;
    }

    public void onFilterSelected(int index) {
        ((BaseAdapter) beautyListView.getAdapter()).notifyDataSetChanged();
    }

    public void reset() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectPosition(position);
    }

    private void selectParam(int checkedId) {
        // Example: after bindData checks R.id.f3, the param id becomes 3, and that param's
        // progress moves the seek bar.
        selectedId = radioIdToParamId(checkedId);
        SvBeautyParam param = beautyParams.get(selectedId);
        if (param != null) {
            strengthSeekBar.setProgress(param.getProgress());
        }
    }

    private int radioIdToParamId(int checkedId) {
        // R.id.f3 maps to 3 and R.id.f2 maps to 4, so the radio ids are not in param order; any
        // other id yields 0.
        return checkedId == R.id.f0 ? 1 :
                (checkedId == R.id.f1 ? 2 :
                        (checkedId == R.id.f3 ? 3 :
                                (checkedId == R.id.f2 ? 4 : 0)));
    }

    /**
     * Reverses radioIdToParamId for ids 1 to 4; any other id falls back to R.id.f0, which maps
     * back to 1.
     */
    private int paramIdToRadioId(int id) {
        int checkedId = R.id.f0;
        if (id == 1) {
            checkedId = R.id.f0;
        } else if (id == 2) {
            checkedId = R.id.f1;
        } else if (id == 3) {
            checkedId = R.id.f3;
        } else if (id == 4) {
            checkedId = R.id.f2;
        }
        return checkedId;
    }

    private void selectPosition(int pos) {
        // Choosing the already-selected filter does nothing, so setFilter runs only when the index
        // actually changes.
        if (pos != getController().getFilterPanel().getSelectedIndex()) {
            getController().setFilter(pos);
            // 更新选中状态
            ((BaseAdapter) beautyListView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void onShownChanged(boolean shown) {

    }

    /** 保存参数 */
    private void saveParamsToCache() {
        // selectedId is always written, but the list only when its JSON is non-empty; otherwise
        // the previously stored list stays.
        PrefsStore.putInt("KEY_BEAUTY_ID", selectedId);
        String paramStr = JsonUtil.toJson(paramList);
        if (DebugLog.debug) {
            FxLogger.debug("ISubFunc", "saveCache: " + paramStr);
        }
        if (!TextUtils.isEmpty(paramStr)) {
            PrefsStore
                    .putString("KEY_BEAUTY_LIST", paramStr);
        }
    }

    private void loadParamsFromCache() {
        // With nothing stored the selection defaults to 1, and paramList keeps its prior value,
        // possibly null, which initParams then treats as no cache.
        selectedId = PrefsStore.getInt("KEY_BEAUTY_ID", 1);
        String paramStr = PrefsStore
                .getString("KEY_BEAUTY_LIST", null);
        if (DebugLog.debug) {
            FxLogger.debug("ISubFunc", "getFromCache: " + paramStr);
        }
        if (!TextUtils.isEmpty(paramStr)) {
            paramList = JsonUtil.parse(paramStr,
                    new TypeToken<List<SvBeautyParam>>() {
                    }.getType());
        }
    }
}
