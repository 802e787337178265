/*
 * Short-audio search screen that shows a keyword box, a history list and a swipeable result list,
 * with showState keeping exactly one of four panels visible. Searches start from the keyboard
 * search key, from scrolling to the end of the results, or from a KeywordEvent; each goes to
 * SearchPresenter with a keyword and a page. The presenter answers through setLoading, showState,
 * showResult and showHistory. The fields lastKeyword, page and hasNext, shared by these paths,
 * decide which page is asked for next and whether results replace or extend the list. Audio
 * preview in the result adapter is paused on pause and before a new search, and restored on
 * resume.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.common.widget.ListDividerDecoration;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHistoryAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.search.event.ClearHistoryEvent;
import com.zaltatro.fanxing.shortvideo.search.event.KeywordEvent;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.helper.AppManager;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 短音频搜索Activity
 */
public class SVSearchActivity extends BaseUIActivity implements SearchContract.View {
    private EditText keywordEdit;
    private View historyView;
    private View resultView;
    private View loginView;
    private View emptyView;
    private SearchHistoryAdapter searchAdapter;
    private AudioAdapter resultAdapter;
    private SearchContract.Presenter presenter;
    /**
     * Normally true. The KeywordEvent handler sets it false while it writes the box itself, so
     * text set from code is not passed to presenter.onInputChanged.
     */
    private boolean suppressTextChange = true;
    private Dialog loadingDialog;
    private SwipeListView resultListView;

    /**
     * Keyword whose rows the result list shows. A different keyword resets page to 1 in search,
     * and makes showResult replace the rows instead of appending them.
     */
    private String lastKeyword = "";
    /**
     * Taken from the last result. While true, reaching the end of the list requests the next page.
     */
    private boolean hasNext;
    /**
     * Page to request next. It starts at 1, and showResult raises it by one whenever the server
     * reports more data.
     */
    private int page = 1;
    /**
     * Read from the "audio_mode" intent extra, default 0, and passed on to AudioAdapter.
     */
    private int audioMode;
    /**
     * A dimension in pixels, cut to an int. It is used both as the swipe list's right view width
     * and as the swiped row's right padding.
     */
    private int rightViewWidth;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k7);
        AndroidUtils.applyImmersiveLayout(findView(R.id.ais), this);
        rightViewWidth = (int) getResources().getDimension(R.dimen.fa);
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        // The presenter must exist before initViews, because initHistoryList asks it for the
        // stored history.
        presenter = new SearchPresenter(this);
        getPresenterManager().addPresenter(presenter);
        initViews();
        AppManager.addActivity(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resultAdapter != null) {
            resultAdapter.restorePlayingAudio();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resultAdapter != null) {
            resultAdapter.pausePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the caller that no result was picked.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initViews() {
        historyView = findViewById(R.id.ait);
        resultView = findViewById(R.id.aiv);
        loginView = findView(R.id.pw);
        loginView.setVisibility(View.GONE);
        emptyView = findView(R.id.px);
        emptyView.setVisibility(View.GONE);
        // The dialog does not exist yet at this point, so this call dismisses nothing.
        setLoading(false);

        FXInputEditText fxInputEditText = (FXInputEditText) findView(R.id.avv);
        fxInputEditText.getClearIcon().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keywordEdit.setText("");
                // Back to the history panel. Page 1 is requested next, and the history adapter is
                // reset.
                showState(0);
                page = 1;
                if (searchAdapter != null)
                    searchAdapter.reset();
            }
        });
        fxInputEditText.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                // Empty text always falls back to history and forgets the last keyword, so the
                // next search replaces the rows. Non-empty text reaches the presenter only while
                // suppressTextChange is true.
                if (TextUtils.isEmpty(text)) {
                    showState(0);
                    lastKeyword = "";
                    if (searchAdapter != null)
                        searchAdapter.reset();
                } else {
                    if (suppressTextChange) {
                        presenter.onInputChanged(text);
                    }
                }
            }
        });
        keywordEdit = fxInputEditText.getEditText();
        keywordEdit.setCursorVisible(true);
        // Sets TextView's private cursor drawable field by reflection. If the field is missing or
        // inaccessible, the error is printed and the default cursor stays.
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(keywordEdit, R.drawable.f4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Acts on the search key with no key event, or on key-down only, so a single
                    // Enter press (down plus up) searches once.
                    // Any playing preview is stopped before the new query.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (resultAdapter != null) {
                            resultAdapter.pausePlayback();
                        }
                        search();
                        return true;
                    }
                }
                return false;
            }
        });
        // Runs 100 ms later, and only if the activity is not finishing, to focus the box and open
        // the soft keyboard.
        keywordEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    keywordEdit.requestFocus();
                    AndroidUtils.showSoftInput(getActivity(), keywordEdit);
                }
            }
        }, 100);

        findViewAndClick(R.id.a3_, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button ends the screen as a cancel, the same as back.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        initHistoryList();
    }

    private void initHistoryList() {
        // The presenter loads the history from preferences. This call also sets up the list that
        // it later saves to and clears.
        List<String> histories = presenter.getHistory();
        RecyclerView hintRecyclerView = (RecyclerView) findView(R.id.aiu);
        searchAdapter = new SearchHistoryAdapter();
        searchAdapter.setHistories(histories);
        LinearPagerLayoutManager mLinearLayoutManager = new LinearPagerLayoutManager(this);
        mLinearLayoutManager.setDebugName("SVSearchActivity");
        hintRecyclerView.setLayoutManager(mLinearLayoutManager);
        hintRecyclerView.setAdapter(searchAdapter);
        ListDividerDecoration mDividerItem = new ListDividerDecoration(this, 1);
        hintRecyclerView.addItemDecoration(mDividerItem);

        resultListView = (SwipeListView) findViewById(R.id.pv);
        resultListView.setRightViewWidth(rightViewWidth);
        resultAdapter = new AudioAdapter(getActivity(), audioMode);
        resultAdapter.setFromType(2);
        resultAdapter.setListView(resultListView);
        resultListView.setAdapter(resultAdapter);

        resultListView.setSwipeStateListener(new SwipeListView.OnSwipeListener() {
            @Override
            public void onSwipe(View currentView, int position) {
                if (currentView == null || position < 0) {
                    return;
                }

                View infoView = currentView.findViewById(R.id.ad9);
                // Sets the info view's right padding to rightViewWidth when a row is swiped, so a
                // repeated swipe does not grow it.
                infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), rightViewWidth,
                        infoView.getPaddingBottom());
            }
        });
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last row is visible. With page 1 having hasNext
                // true, page becomes 2; then 0 + 10 == 10 calls search(), which asks for page 2 of
                // the same keyword. onScroll fires many times, but the presenter ignores calls
                // while its request is in flight.
                if (hasNext) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        search();
                    }
                }
            }
        });
    }

    @Override
    protected void onSlidingPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlidingPageScrolled(position, positionOffset, positionOffsetPixels);
        // Only a narrow band of the slide offset hides the keyboard, so one swipe triggers it at
        // most a few times.
        float offset = Math.abs(positionOffset);
        if (offset > 0.5F && offset < 0.6F)
            AndroidUtils.hideKeyboardForFocus(getActivity());
    }

    /**
     * 设置页面状态
     *
     * @param mode 页面状态 <br/>
     *             0 显示搜索历史记录 <br/>
     *             1 显示搜索结果 <br/>
     *             2 显示loginView <br/>
     *             3 显示搜索空结果提示
     */
    @Override
    public void showState(int mode) {
        // Every state change dismisses the loading dialog and stops the shared AudioPlayer. A mode
        // outside 0 to 3 does only this.
        setLoading(false);
        AudioPlayer.getInstance().stop();
        switch (mode) {
            case 0:
                historyView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case 1:
                historyView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case 2:
                historyView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3:
                historyView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The first call only creates the dialog through DialogUtils. Later calls show the kept
        // instance again, and false dismisses it if it exists.
        if (loading) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.createLoadingDialog(this);
            } else {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }

    /**
     * 展示搜索结果
     *
     * @param result 搜索返回的结果
     */
    @Override
    public void showResult(String keyword, SearchResult result, int src) {
        // Worked example: the first result for "a" has hasNext true, so page goes from 1 to 2, and
        // since "a" differs from lastKeyword "" the rows are replaced. Page 2 of "a" then has an
        // equal keyword and is appended. result and its audioListEntity must be non-null.
        if (resultAdapter != null) {
            hasNext = result.audioListEntity.hasNext;
            if (hasNext) {
                page++;
            }
            if (!TextUtils.isEmpty(keyword) && !keyword.equals(lastKeyword)) {
                lastKeyword = keyword;
                resultAdapter.replaceWithKeyword(keyword, result.audioListEntity.list);
            } else {
                resultAdapter.appendWithKeyword(keyword, result.audioListEntity.list);
            }
        }
    }

    @Override
    public void showHistory(List<String> histories) {
        if (searchAdapter != null)
            searchAdapter.setHistories(histories);
    }

    private void search() {
        // The keyword is trimmed, so blank input only shows a toast. Page goes back to 1 only when
        // the keyword differs from the one whose results are shown.
        String keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            mToast = ToastUtils.makeText(this, R.string.a17);
        } else {
            if (!keyword.equals(lastKeyword)) {
                page = 1;
            }
            AndroidUtils.hideKeyboardForFocus(getActivity());
            presenter.search(keyword, page, SearchPresenter.SOURCE_INPUT);
        }
    }

    /**
     * Runs a search chosen from history or recommendations. The guard drops events that arrive
     * after the activity has gone or while it is closing.
     */
    public void onEventMainThread(KeywordEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String keyword = event.keyword;
        // The flag is lowered around setText so this text change does not reach onInputChanged.
        suppressTextChange = false;
        keywordEdit.setText(keyword);
        suppressTextChange = true;

        if (!TextUtils.isEmpty(keyword)) {
            // Puts the cursor at the end of the new text. A source other than history or recommend
            // only fills the box and starts no search.
            keywordEdit.setSelection(keyword.length());
            AndroidUtils.hideKeyboardForFocus(getActivity());
            if (!keyword.equals(lastKeyword)) {
                page = 1;
            }
            if (event.source == SearchPresenter.SOURCE_HISTORY) {
                presenter.search(keyword, page, SearchPresenter.SOURCE_HISTORY);
            } else if (event.source == SearchPresenter.SOURCE_RECOMMEND) {
                presenter.search(keyword, page, SearchPresenter.SOURCE_RECOMMEND);
            }
        }
    }

    public void onEventMainThread(ClearHistoryEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The presenter clears its list and preferences, then the adapter is given null to empty
        // the list.
        presenter.clearHistory();
        if (searchAdapter != null)
            searchAdapter.setHistories(null);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the base teardown, and the adapter's listeners are
        // removed after it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        if (resultAdapter != null) {
            resultAdapter.unregisterListeners();
        }
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The volume keys change the music stream with the system volume UI and are consumed. All
        // other keys go to the base handler.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                FxLogger.debug("SVSearchActivity", "KEYCODE_VOLUME_UP");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                FxLogger.debug("SVSearchActivity", "KEYCODE_VOLUME_DOWN");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                break;
        }
        return super.handleKeyEvent(keyCode, event);
    }
}
