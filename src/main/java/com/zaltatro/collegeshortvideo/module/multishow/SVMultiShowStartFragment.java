/*
 * Sets up the multi-show start screen from its fragment arguments by choosing and installing one
 * presenter. createArguments packs the show data together with a layout mode derived from the
 * number of videos. onCreate reads both back and adds either the pair delegate or the list
 * delegate through the delegate manager. The fragment itself only passes the data object on to the
 * delegate it builds.
 */
package com.zaltatro.collegeshortvideo.module.multishow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.module.multishow.delegate.SVMultiShowListDelegate;
import com.zaltatro.collegeshortvideo.module.multishow.delegate.SVMultiShowPairDelegate;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.fanxing.core.common.base.BasePresenter;

/**
 * <p>
 * 开始拍摄对唱界面
 *
 */
public class SVMultiShowStartFragment extends DelegateFragment {

    private SVMultiShowData data;
    private int mode;

    /**
     * Mode example: 2 videos or a null entity give 1, while 3 or more give 2. So the list delegate
     * never receives null data from these arguments.
     */
    public static Bundle createArguments(SVMultiShowData entities) {
        // 1：双人布局，2：列表布局
        int mode = entities == null || entities.getMultiShowVideoSize() <= 2 ? 1 : 2;

        Bundle _args = new Bundle();
        _args.putParcelable(BUNDLE_KEY_MULTI_SHOW_ENTITIES, entities);
        _args.putInt(BUNDLE_KEY_MULTI_SHOW_MODE, mode);
        return _args;
    }

    private static final String BUNDLE_KEY_MULTI_SHOW_ENTITIES = "SVMultiShowStartFragment:key_quartic_entities";
    private static final String BUNDLE_KEY_MULTI_SHOW_MODE = "SVMultiShowStartFragment:mode";

    @Override
    protected boolean isEnableTitleDelegate() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle _args = getArguments();
        // The arguments must be read before setupDelegate, because it switches on mode and passes
        // data to the delegate.
        readArguments(_args);
        setupDelegate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.du, container, false);
    }

    private void readArguments(Bundle _args) {
        if (_args != null){
            // Falls back to 1 when the key is missing. With no arguments at all, mode stays 0 and
            // setupDelegate adds nothing.
            mode = _args.getInt(BUNDLE_KEY_MULTI_SHOW_MODE, 1);
            data = _args.getParcelable(BUNDLE_KEY_MULTI_SHOW_ENTITIES);
        }
    }

    private void setupDelegate(){
        BasePresenter _Delegate = null;
        switch (mode){
            case 1:
                _Delegate = new SVMultiShowPairDelegate(getActivity(), data);
                break;
            case 2:
                _Delegate = new SVMultiShowListDelegate(getActivity(), data);
                break;
        }
        // Any mode other than 1 or 2 leaves this null, so the delegate manager is never enabled.
        if (_Delegate != null){
            ennableDelegateManager();
            addDelegate(_Delegate);
        }
    }
}
