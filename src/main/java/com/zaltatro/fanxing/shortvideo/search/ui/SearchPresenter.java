/*
 * Runs searches for the view and keeps its search history. search checks the network, lets one
 * request be in flight at a time through requesting, and sends the outcome back to the view:
 * loading off, keyword saved to history, and results or the empty state shown only if the reply is
 * for currentKeyword. History is stored as a JSON array string in the "sv_search_history"
 * preferences under "history". getHistory loads it into historyList, and saveHistory and
 * clearHistory act on that list only after getHistory has run.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.search.api.SearchRequest;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 短音频搜索Presenter
 */
public class SearchPresenter extends BaseCommonPresenter<SearchContract.View> implements SearchContract.Presenter {
    private static String HISTORY_PREF_NAME = "sv_search_history";
    private static String HISTORY_KEY = "history";
    /**
     * Source codes passed to the view with each result and matched by the activity's KeywordEvent
     * handler.
     */
    public static int SOURCE_HISTORY = 0;
    public static int SOURCE_RECOMMEND = 1;
    public static int SOURCE_INPUT = 2;
    /**
     * Set before a request and cleared in every callback. While it is true, search only records
     * the new keyword and sends nothing.
     */
    private boolean requesting;
    private List<String> historyList;
    /**
     * The most recently requested keyword. A reply for any other keyword still saves history but
     * leaves the visible state alone.
     */
    private String currentKeyword;

    public SearchPresenter(SearchContract.View commonView) {
        super(commonView);
    }

    @Override
    public void search(final String keyword, final int page, final int src) {
        // 保存关键字
        currentKeyword = keyword;

        // With no network the view shows state 2. Clearing currentKeyword makes any reply still in
        // flight not match.
        if (!SdkFacade.isNetworkAvailable()) {
            getCommonView().showState(2);
            currentKeyword = null;
        } else if (!requesting) {
            getCommonView().setLoading(true);
            requesting = true;
            new SearchRequest(getCommonView().getHostActivity()).requestSearch(keyword, page,
                    new HttpProtocol.TypedObjectCallback<AudioListEntity>() {

                        @Override
                        public void onNetworkError() {
                            // The flag is cleared before the view check, so a closed view cannot
                            // leave searching blocked. The toast uses the application context.
                            requesting = false;
                            ToastUtils.makeText(SdkFacade.getApplication(), R.string.aa9);
                            if (getCommonView() == null || getCommonView().isFinishing())
                                return;
                            getCommonView().setLoading(false);
                        }

                        /**
                         * 检查当前是否是搜索此关键字的Response
                         *
                         * @return true 当前是，false 不是
                         */
                        private boolean isCurrentKeyword() {
                            return keyword.equals(currentKeyword);
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                            requesting = false;
                            if (getCommonView() == null || getCommonView().isFinishing())
                                return;
                            getCommonView().setLoading(false);
                            // A failed keyword is still saved to history.
                            saveHistory(keyword);
                            if (isCurrentKeyword()) {
                                getCommonView().showState(3);
                            }
                        }

                        @Override
                        public void onObject(AudioListEntity result) {
                            requesting = false;
                            if (getCommonView() == null || getCommonView().isFinishing())
                                return;
                            getCommonView().setLoading(false);
                            saveHistory(keyword);
                            if (isCurrentKeyword()) {
                                // A null reply, a missing list or an empty list all show the empty
                                // state 3.
                                if (result != null && result.list != null && result.list.size() > 0) {
                                    SearchResult searchResult = new SearchResult();
                                    searchResult.audioListEntity = result;
                                    getCommonView().showResult(keyword, searchResult, src);
                                    getCommonView().showState(1);
                                } else {
                                    getCommonView().showState(3);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onInputChanged(String keyword) {
        if (requesting) {
        }
    }

    @Override
    public List<String> getHistory() {
        // Each call rebuilds historyList from preferences. A missing or empty string gives an
        // empty list, and a JSON error is printed and keeps only the entries read before it.
        SharedPreferences sharedPreferences = getCommonView().getSharedPreferences(HISTORY_PREF_NAME,
                Context.MODE_PRIVATE);
        String historyString = sharedPreferences.getString(HISTORY_KEY, null);
        List<String> history = new ArrayList<>();
        if (!TextUtils.isEmpty(historyString)) {
            try {
                JSONArray jsonArray = new JSONArray(historyString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    history.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        historyList = history;
        return historyList;
    }

    private void saveHistory(String keyword) {
        // Nothing is saved if history was never loaded or if the keyword is longer than 20
        // characters.
        if (historyList == null || keyword.length() > 20) {
            return;
        }
        // Moves the keyword to the front without duplicates and keeps at most 10 entries. With 10
        // stored, a new keyword makes 11 and the oldest is dropped; a repeat keeps the size at 10.
        if (historyList.contains(keyword)) {
            historyList.remove(keyword);
        }
        historyList.add(0, keyword);
        if (historyList.size() == 11) {
            historyList.remove(10);
        }
        // The whole list is rewritten as one JSON string, and apply writes it in the background.
        SharedPreferences.Editor editor = getCommonView().getSharedPreferences(HISTORY_PREF_NAME,
                Context.MODE_PRIVATE).edit();
        JSONArray jsonArray = new JSONArray();
        for (String string : historyList) {
            jsonArray.put(string);
        }
        editor.putString(HISTORY_KEY, jsonArray.toString());
        editor.apply();
        if (getCommonView() != null)
            getCommonView().showHistory(historyList);
    }

    @Override
    public void clearHistory() {
        // Empties the in-memory list, removes the stored key, and shows the now empty list.
        if (historyList == null || getCommonView() == null)
            return;
        historyList.clear();

        SharedPreferences.Editor editor = getCommonView().getSharedPreferences(HISTORY_PREF_NAME,
                Context.MODE_PRIVATE).edit();
        editor.remove(HISTORY_KEY);
        editor.apply();

        if (getCommonView() != null)
            getCommonView().showHistory(historyList);
    }
}
