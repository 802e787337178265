/*
 * Shows a paged, vertically scrolling list of topics, each with a list of opus items. On view
 * creation it builds a TopicLoader page delegate bound to the layout and a RecyclerView, then
 * requests the first page. Each response is parsed with parseTopic, and only topics with a
 * non-empty opus list are shown: they replace the adapter contents after a refresh and are
 * appended otherwise. The isRefreshing and isLoading flags are shared between the fragment and the
 * inner loader: the first picks replace or append, the second keeps empty and error placeholders
 * hidden while a request is running.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.common.BaseUIActivity
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener
import com.zaltatro.collegeshortvideo.module.homepage.adapter.TopicAdapter
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity
import com.zaltatro.collegeshortvideo.widget.HeaderFooterAdapter
import com.zaltatro.common.utils.NetworkUtils
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager
import com.zaltatro.fanxing.core.common.base.BaseFragment
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate
import com.zaltatro.fanxing.core.common.utils.ToastUtils
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import com.zaltatro.shortvideo.common.base.AbsFragmentActivity
import com.zaltatro.shortvideoapp.module.homepage.protocol.PageListProtocol

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopicMainFragment : BaseFragment() {

    companion object TopicParser {
        // Returns null when info is missing or cannot be read; the opus list is only set when present.
        fun parseTopic(info: JSONObject?, list: JSONArray?): TopicEntity? {
            if (info == null) return null
            var entity = TopicEntity()
            // org.json's opt getters return "" or 0 for a missing key instead of throwing, so a
            // sparse info object still yields an entity.
            try {
                entity.topic_id = info.optString("topic_id")
                entity.topic_title = info.optString("topic_title")
                entity.topic_desc = info.optString("topic_desc")
                entity.topic_total = info.optInt("topic_total")
                entity.topic_type = info.optInt("topic_type")
                entity.nickname = info.optString("nickname")
                entity.userid = info.optLong("userid")
                entity.pic = info.optString("pic")
            } catch (e: Exception) {
                return null
            }
            // When list is null, opusList keeps the entity's default, and onSuccess later drops
            // any topic whose opusList is null or empty.
            list?.let {
                var opusList = OpusInfoParser.parseOpusArrayNullable(list)
                entity.opusList = opusList
            }
            return entity
        }
    }

    private lateinit var recyclerView : RecyclerView
    private lateinit var adapter: TopicAdapter
    private lateinit var wrapperAdapter: HeaderFooterAdapter
    private lateinit var layoutManager: LinearPagerLayoutManager
    private lateinit var loader: TopicLoader
    /**
     * Taken from the loader in initViews; applyErrorStatus and applyEmptyStatus dereference it
     * with !!, so they may only run after initViews.
     */
    private var statusView: StatusViewHolder? = null
    /**
     * Set by onRefresh and cleared once a response or failure is handled; while true, the next
     * result replaces the adapter data instead of appending to it.
     */
    private var isRefreshing = false
    /**
     * True from the start of a request until its callback runs; showEmpty and showError do nothing
     * while it is set.
     */
    private var isLoading = false

    // Loads the next page once the list stops at its bottom edge.
    private val scrollListener = object : SVImageScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, status: Int) {
            super.onScrollStateChanged(recyclerView, status)
            // canScrollVertically with direction 1 is false when the list cannot move further
            // down, so this fires only when scrolling stops at the bottom.
            if (status == RecyclerView.SCROLL_STATE_IDLE &&
                    loader != null && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                loader.setLoadingMore(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built before any view exists and is wrapped so the header count can be
        // checked by isWrapperEmpty.
        adapter = TopicAdapter(this)
        wrapperAdapter = HeaderFooterAdapter(adapter)
        if (activity is BaseUIActivity) {
            (activity as BaseUIActivity).setSlidingEnabled(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        loadData()
    }

    /**
     * Paging is reset before refresh so the request always starts from the first page, even after
     * earlier load-more calls.
     */
    private fun loadData() {
        this.isLoading = true
        loader.resetPaging()
        loader.showLoading()
        loader.refresh(true)
    }

    private fun initViews(view: View) {
        // The status view is read only after onViewEvent has given the loader its root view.
        loader = TopicLoader(activity!!)
        loader.setNormalViewId(R.id.y3)
        loader.setPullRefreshViewId(R.id.y3)
        loader.onViewEvent(view.findViewById<View>(R.id.qn))
        statusView = loader.getStatusView()

        layoutManager = LinearPagerLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView = view.findViewById<View>(R.id.ac) as RecyclerView
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.setAdapter(wrapperAdapter)
    }

    override fun getPageName(): String {
        return "热门话题"
    }

    private inner class TopicLoader(activity: Activity) : AbsPageDelegate(activity, 0) {

        /**
         * A new protocol is built for each request, using the refresh flag, page number and page
         * size carried by the delegate's page item.
         */
        override fun loadData(item: AbsPageDelegate.PageItem) {
            var protocol = PageListProtocol(activity)
            protocol.request2(
                    item.isRefresh,
                    item.page,
                    item.pageSize,
                    object : HttpProtocol.RawStringCallback() {

                        override fun onNetworkError() {
                            this@TopicMainFragment.isLoading = false
                            // Network errors take the same path as server failures; the code and
                            // message passed here are not used by onFail.
                            this.onFail(404, "网络错误")
                        }

                        override fun onFail(errorCode: Int?, errorMessage: String?) {
                            this@TopicMainFragment.isLoading = false
                            // A failed page is rolled back by startLoadMoreRotation so the same
                            // page is requested again next time.
                            startLoadMoreRotation()
                        }

                        override fun onSuccess(jsonString: String?) {
                            this@TopicMainFragment.isLoading = false
                            finishLoading()
                            var jsonArray: JSONArray? = null
                            try {
                                // A malformed body is logged and leaves jsonArray null, so the
                                // response is handled like an empty page.
                                jsonArray = JSONObject(jsonString).optJSONArray("data")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            var topics: ArrayList<TopicEntity> = ArrayList()

                            // count includes every parsed topic, even those dropped for an empty
                            // opus list. For example, with 10 entries, 2 without info and 3 with
                            // empty lists, count is 8 and topics holds 5.
                            var count = 0
                            if (jsonArray != null && jsonArray.length() > 0) {
                                val length = jsonArray.length()
                                for (i in 0 until length) {
                                    try {
                                        val json = jsonArray.getJSONObject(i)
                                        val topic = TopicMainFragment.parseTopic(
                                                json.optJSONObject("info"),
                                                json.optJSONArray("list")
                                        )
                                        topic?.let {
                                            count++
                                            if (it.opusList != null && !it.opusList.isEmpty()) {
                                                topics.add(it)
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // When nothing can be shown after a refresh, the old rows are cleared.
                            // showError then passes its isLoading check, because isLoading was
                            // cleared at the top of onSuccess.
                            if (topics.size > 0) {
                                showTopics(topics)
                            } else {
                                if (this@TopicMainFragment.isRefreshing) {
                                    this@TopicMainFragment.isRefreshing = false
                                    this@TopicMainFragment.adapter.clear()
                                }
                                this@TopicMainFragment.showError()
                            }
                            // Reports the parsed count, not the number of shown topics, to the
                            // delegate.
                            onLoadingSuccess(count, isFromCache, lastUpdateTime)
                        }

                    })
        }

        public override fun showLoading() {
            super.showLoading()
        }

        fun showTopics(topics: List<TopicEntity>) {
            // After a refresh the new page replaces the list, so stale topics are not kept.
            if (this@TopicMainFragment.isRefreshing) {
                this@TopicMainFragment.isRefreshing = false
                this@TopicMainFragment.adapter.setData(topics)
            } else {
                this@TopicMainFragment.adapter.addData(topics)
            }
        }

        /**
         * Ends a failed request: stops refresh mode, moves the page counter back, and shows the
         * empty placeholder only if nothing is displayed.
         */
        fun startLoadMoreRotation() {
            this@TopicMainFragment.isRefreshing = false
            rollbackPage()
            finishLoading()
            if (isDataEmpty()) {
                this@TopicMainFragment.showEmpty()
            }
        }

        public override fun showEmptyState() {
            super.showEmptyState()
        }

        /**
         * Both flags are set and paging is reset before the base refresh runs, so its result is
         * treated as a fresh first page.
         */
        override fun onRefresh() {
            this@TopicMainFragment.isRefreshing = true
            resetPaging()
            this@TopicMainFragment.isLoading = true
            super.onRefresh()
        }

        override fun onLoadMore() {
            // If hasNextPage returns false, no request is made; loading is ended and a
            // toast is shown instead.
            if (hasNextPage()) {
                super.onLoadMore()
            } else {
                finishLoading()
                ToastUtils.makeTextForResource(this@TopicMainFragment.context, R.string.abt, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Counts as empty only when the wrapper has no header and the topic adapter holds no
         * items.
         */
        public override fun isDataEmpty(): Boolean {
            return this@TopicMainFragment.isWrapperEmpty()
                    && (this@TopicMainFragment.adapter == null || this@TopicMainFragment.adapter.getDataList().isEmpty())
        }

        /**
         * When rows are already on screen, a failed load keeps the content visible instead of
         * covering it with the error placeholder.
         */
        public override fun showLoadFailed() {
            if (isDataEmpty()) {
                this@TopicMainFragment.applyErrorStatus()
                super.showLoadFailed()
            } else {
                getStatusView().showContent()
            }
        }
    }

    /**
     * Shows the empty placeholder only when no request is running and the list holds no data.
     */
    private fun showEmpty() {
        if (!isLoading) {
            if (loader.isDataEmpty()) {
                applyEmptyStatus()
                loader.showEmptyState()
            }
        }
    }

    /**
     * Uses the same checks as showEmpty, but sets up the error text and icon before asking the
     * delegate to show the failure state.
     */
    private fun showError() {
        if (!isLoading) {
            if (loader.isDataEmpty()) {
                applyErrorStatus()
                loader.showLoadFailed()
            }
        }
    }

    private fun isWrapperEmpty(): Boolean {
        return wrapperAdapter == null || wrapperAdapter.getHeaderCount() <= 0
    }

    /**
     * Clears the button text and listener, so only a tap on the placeholder itself triggers a
     * retry.
     */
    private fun applyErrorStatus() {
        statusView!!.setEmptyText(activity!!.getString(R.string.acl))
        statusView!!.setEmptyIconRes(R.drawable.a_8)
        statusView!!.setButtonText("")
        statusView!!.setPlaceholderClickListener(retryClickListener)
        statusView!!.setButtonClickListener(null)
    }

    /**
     * Same setup as the error status but with the empty text, and the icon is left as it is.
     */
    private fun applyEmptyStatus() {
        statusView!!.setButtonText("")
        statusView!!.setButtonClickListener(null)
        statusView!!.setEmptyText(activity!!.getString(R.string.fv))
        statusView!!.setPlaceholderClickListener(retryClickListener)
    }

    private val retryClickListener = View.OnClickListener {
        // Retries only when a network connection is present; otherwise it shows a toast and leaves
        // the placeholder in place.
        if (!NetworkUtils.isNetworkConnected(mActivity.applicationContext)){
            ToastUtils.makeText(mActivity, mActivity.resources.getString(R.string.vw))
        }else {
            loadData()
        }
    }

}
