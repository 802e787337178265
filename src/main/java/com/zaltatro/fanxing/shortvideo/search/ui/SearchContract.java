package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;

import java.util.List;

/**
 * 短音频搜索MVP
 */
public interface SearchContract {
    /**
     * src is one of SearchPresenter's SOURCE_ values, and page counts from 1.
     */
    interface Presenter extends com.zaltatro.shortvideo.common.frame.Presenter {

        /**
         * 搜索关键字
         * 
         * @param keyword 关键字
         */
        void search(String keyword, int page, int src);

        /**
         * 输入关键字变化
         */
        void onInputChanged(String keyword);

        /**
         * 获取搜索历史记录
         */
        List<String> getHistory();

        /**
         * 清空历史记录
         */
        void clearHistory();

    }

    /**
     * Implemented by SVSearchActivity. getSharedPreferences and isFinishing match Activity
     * methods, so the activity satisfies them directly.
     */
    interface View {

        Activity getHostActivity();

        /**
         * 切换页面状态
         *
         * @param mode 页面状态 <br/>
         *             0 显示搜索历史记录 <br/>
         *             1 显示搜索结果 <br/>
         *             2 显示loginView <br/>
         *             3 显示搜索空结果提示
         */
        void showState(int mode);

        /**
         * 展示搜索结果
         *
         * @param result 搜索返回的结果
         */
        void showResult(String keyword, SearchResult result, int src);

        /**
         * 展示搜索历史记录
         *
         * @param histories 历史记录列表
         */
        void showHistory(List<String> histories);

        /**
         * True shows the loading dialog; false dismisses it.
         */
        void setLoading(boolean show);

        SharedPreferences getSharedPreferences(String prefName, int mode);

        boolean isFinishing();
    }
}
