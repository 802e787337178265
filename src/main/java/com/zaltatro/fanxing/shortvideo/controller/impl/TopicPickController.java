/*
 * Drives a topic picker screen hosted by an Activity. attachView must run first, because it binds
 * the list, loading, empty and error views, the search bar and the adapter. onResume then loads
 * the topic list for the current audio from a TopicProviderImpl. Typing a keyword switches to
 * search results with the adapter in match mode, and clearing it returns to the full list. Picking
 * a topic finishes the Activity with that topic as a result, unless the topic needs a background
 * audio the current one does not match; back cancels.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.adapter.TopicAdapter;
import com.zaltatro.fanxing.shortvideo.controller.PanelView;
import com.zaltatro.fanxing.shortvideo.controller.TopicLoader;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 话题选择控制器
 */
public class TopicPickController  implements View.OnClickListener ,PanelView{

    /**
     * Host screen; it receives the picked topic as its result and is finished on a pick or on
     * back.
     */
    private Activity activity;
    private TopicAdapter topicAdapter;
    /**
     * Background audio of the recording, or null when there is none; its id goes with every query,
     * and it gates topics that are bound to specific audio.
     */
    private TopicEntity.AudioInfo audioInfo;
    /**
     * This view and the ones below are looked up in attachView and stay null until it runs.
     */
    private ImageView errorImage;
    private TextView errorText;
    private RelativeLayout errorPanel;
    private View emptyView;
    private ListView topicListView;
    private View loadingView;
    /**
     * 搜索入口
     */
    private View searchEntry;
    /**
     * 搜索输入框
     */
    private EditText searchEditText;
    /**
     * 搜索关键词
     */
    private String searchKeyword;
    /**
     * 搜索栏
     */
    private View searchBar;
    /**
     * 话题加载仓库
     */
    private TopicLoader topicRepository;
    /**
     * Only stores the arguments and creates the provider; no views exist until attachView.
     */
    public TopicPickController(Activity mActivity, TopicEntity.AudioInfo mAudioInfo) {
        this.activity = mActivity;
        this.audioInfo = mAudioInfo;
        topicRepository = new TopicProviderImpl();
    }


    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
        // Reloads the full list on every resume, so search results shown before a pause are
        // replaced by the full list.
        loadTopics();
    }

    /**
     * 加载话题
     */
    private void loadTopics() {
        showLoading();
        // Audio id 0 is sent when there is no audio. A non-empty result takes the adapter out of
        // match mode; a null or empty list shows the empty view, and an error shows the error
        // panel.
        topicRepository.loadTopics((audioInfo == null ? 0 : audioInfo.audio_id), new TopicLoader.TopicListener() {
            @Override
            public void onSuccess(List<TopicEntity> topicEntities) {
                if (null != topicEntities && !topicEntities.isEmpty()) {
                    topicAdapter.setData(topicEntities);
                    topicAdapter.setMatchMode(false);
                    topicAdapter.notifyDataSetChanged();
                    showContent();
                } else {
                    showEmpty();
                }

            }

            @Override
            public void onError(String errorMsg) {
                showError();
            }
        });
    }


    /**
     * 搜索话题
     */
    private void searchTopics() {
        showLoading();
        // searchKeyword is read when the request starts and again when the result arrives, so a
        // keyword typed in between is the one the adapter receives as match text.
        topicRepository.searchTopics(searchKeyword, (audioInfo == null ? 0 : audioInfo.audio_id), new TopicProviderImpl.TopicResultCallback() {
            @Override
            public void onSuccess(List<TopicEntity> topics) {
                if (null != topics && !topics.isEmpty()) {
                    topicAdapter.setData(topics);
                    topicAdapter.setMatchMode(true);
                    topicAdapter.setMatchText(searchKeyword);
                    topicAdapter.notifyDataSetChanged();
                    showContent();
                } else {
                    showEmpty();
                }

            }

            @Override
            public void onError(String errorMsg) {
                showError();
            }
        });
    }


    /***
     * 显示加载信息
     */
    private void showLoading() {
        // Each show method sets all four views, so exactly one of loading, content, empty or error
        // is visible afterwards.
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topicListView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
    }

    /**
     * 显示内容
     */
    private void showContent() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topicListView.setVisibility(View.VISIBLE);
        errorPanel.setVisibility(View.GONE);
    }

    /**
     * 显示空内容
     */
    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        topicListView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
    }

    /**
     * 显示错误
     */
    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topicListView.setVisibility(View.GONE);
        // The error image and text depend on connectivity at the time of the error: one pair when
        // a network is connected, another when it is not.
        if (NetworkUtils.isNetworkConnected(activity)) {
            errorImage.setImageResource(R.drawable.yl);
            errorText.setText(R.string.fu);
        } else {
            errorImage.setImageResource(R.drawable.yp);
            errorText.setText(R.string.fw);
        }
        errorPanel.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
        // Back always cancels with no result data, even while a search is open.
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }

    @Override
    public void attachView(View rootView) {
        // The search bar starts hidden; the search entry view opens it.
        searchBar=rootView.findViewById(R.id.aix);
        searchBar.setVisibility(View.GONE);
        // initSearchBar sets searchEditText, which the click handlers below use.
        initSearchBar(rootView);
        topicListView = (ListView) rootView.findViewById(R.id.aiz);
        errorPanel = (RelativeLayout) rootView.findViewById(R.id.aj0);
        errorImage = (ImageView) rootView.findViewById(R.id.aj1);
        errorText = (TextView) rootView.findViewById(R.id.aj2);
        loadingView = rootView.findViewById(R.id.y9);
        emptyView = rootView.findViewById(R.id.qq);
        // Tapping the error panel retries through onClick.
        errorPanel.setOnClickListener(this);
        topicAdapter = new TopicAdapter();
        topicAdapter.setAudioInfo(audioInfo);
        topicListView.setAdapter(topicAdapter);
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the list's adapter, which is topicAdapter.
                TopicEntity topicEntity = (TopicEntity) topicListView.getAdapter().getItem(position);
                // A topic with no audio list can always be picked. A topic that lists audios needs
                // the current audio to match one of them by both audio_id and hash: a listing of
                // {id 5, hash h} accepts audio 5 with hash h, rejects audio 5 with any other hash,
                // and rejects the pick when there is no audio.
                boolean couldUse = true;
                List<TopicEntity.AudioInfo> audioInfoList = topicEntity.getAudios();
                if (audioInfoList != null && !audioInfoList.isEmpty()) {
                    if (audioInfo != null) {
                        couldUse = false;
                        for (int i = 0; i < audioInfoList.size(); i++) {
                            if (audioInfoList.get(i).audio_id == audioInfo.audio_id && audioInfoList.get(i).hash.equals(audioInfo.hash)) {
                                couldUse = true;
                                break;
                            }
                        }
                    } else {
                        couldUse = false;//无背景音乐
                    }
                }
                if (couldUse) {
                    // The picked topic goes back under the "topic" extra with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("topic", topicEntity);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    ToastUtils.makeLongTextWithGravity(activity, "该特殊话题需要使用指定歌曲作为背景音乐才能参与哦", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
            }
        });
        searchEntry =rootView.findViewById(R.id.aiy);
        searchEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening search swaps the entry for the bar, focuses the edit text and raises the
                // keyboard.
                searchBar.setVisibility(View.VISIBLE);
                searchEntry.setVisibility(View.GONE);
                searchEditText.requestFocus();
                AndroidUtils.showSoftInput(activity,searchEditText);
            }
        });
        // The a3_ view closes search: it empties the text, restores the entry, hides the keyboard,
        // clears the adapter and reloads the full list.
        rootView.findViewById(R.id.a3_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                searchBar.setVisibility(View.GONE);
                searchEntry.setVisibility(View.VISIBLE);
                searchEditText.clearFocus();
                AndroidUtils.hideSoftInput(activity,searchEditText);
                topicAdapter.clear();
                loadTopics();
            }
        });
    }

    @Override
    public void show() {
    }

    @Override
    public void onClick(View v) {
        // Only the error panel is registered with this listener, so a click on it retries the full
        // list.
        if(v.getId()==R.id.aj0){
            loadTopics();
        }
    }

    /**
     * 搜索框初始化
     */
    private void initSearchBar(View rootView) {
        FXInputEditText inputEditText= (FXInputEditText) rootView.findViewById(R.id.avv);
        // The clear icon empties the input and goes back to the full list.
        inputEditText.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                topicAdapter.clear();
                loadTopics();
            }
        });
        // Every text change is handled at once: empty text reloads the full list and anything else
        // runs a new search, so each keystroke sends a request.
        inputEditText.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                searchKeyword=text;
               if(TextUtils.isEmpty(searchKeyword)){
                   topicAdapter.clear();
                   loadTopics();
               }else{
                   topicAdapter.clear();
                   searchTopics();
               }
            }
        });
         searchEditText= inputEditText.getEditText();
        searchEditText.setHint("搜索话题");
        searchEditText.setCursorVisible(true);
        try {
            // Sets the cursor drawable through the private TextView field mCursorDrawableRes; if
            // the field cannot be found or set, the exception is printed and the default cursor
            // stays.
            Field field= TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchEditText,R.drawable.f4);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The keyboard shows a search action, which the listener below handles.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
                    // A search action with no key event, or the key-down event, searches and is
                    // consumed, so a key-up does not trigger a second search.
                    if(event==null||event.getAction()== KeyEvent.ACTION_DOWN){
                        topicAdapter.clear();
                        searchTopics();
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
