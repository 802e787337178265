/*
 * Fetches one page of topics, parses each JSON item into a TopicEntity and, when any usable topic
 * results, hands the list to a TopicView and attaches that view to a TopicContainer. The loading
 * and hasMore flags gate loadTopics, and the callback's onFinish resets loading. Parsed topics
 * replace the earlier contents of topics rather than being appended.
 */
package com.zaltatro.collegeshortvideo.module.topic.view

import com.zaltatro.collegeshortvideo.FxApplication
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicMainFragment
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import com.zaltatro.shortvideoapp.module.homepage.protocol.PageListProtocol
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/***
 * 话题数据加载器
 */
class TopicLoader(private val mAdapter: TopicContainer, private val mRecView: TopicView) {

    /**
     * Holds the last non-empty parse result; this same list is passed to setTopics.
     */
    private val topics: ArrayList<TopicEntity> = ArrayList()
    private var hasMore: Boolean = false
    private var loading: Boolean = false

    //获取TopicEntity
    fun loadTopics() {
        // A call is ignored while a request is in flight or once hasMore has been set true.
        if (!hasMore && !loading) {
            loading = true
            var protocol = PageListProtocol(FxApplication.appContext)
            protocol.request2(true, 1, 6, object : HttpProtocol.RawStringCallback() {
                override fun onFinish() {
                    loading = false
                }

                override fun onSuccess(jsonString: String) {
                    var jsonArray: JSONArray? = null
                    try {
                        jsonArray = JSONObject(jsonString).optJSONArray("data")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    var list: MutableList<TopicEntity> = ArrayList()
                    // A body that fails to parse or lacks a data array leaves list empty, so
                    // nothing below changes.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (i in 0..(jsonArray.length() - 1)) {
                            try {
                                var itemData = jsonArray.getJSONObject(i)
                                val topic = TopicMainFragment.TopicParser.parseTopic(itemData.optJSONObject("info"), itemData.optJSONArray("list"))
                                // Items with no parsed topic or no opus entries are skipped, and a
                                // bad item skips only itself because the JSONException is caught
                                // per index.
                                if (topic != null && topic.opusList != null && !topic.opusList.isEmpty()) {
                                    list.add(topic)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // An empty result leaves topics, the view and hasMore unchanged.
                    if (!list.isEmpty()) {
                        topics.clear()
                        topics.addAll(list)
                        mRecView.setTopics(topics)
                        mAdapter.attachView(mRecView.view)
                        // hasMore takes the container's hasTopics result after the view is
                        // attached.
                        hasMore = mAdapter.hasTopics()
                    }
                }

                override fun onNetworkError() {
                    // Network errors are routed to onFail with code 404 and a fixed message.
                    onFail(404, "网络错误")
                }

                override fun onFail(errorCode: Int?, errorMessage: String) {
                }
            })
        }
    }
}
