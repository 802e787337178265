/*
 * Combines several college-page models into one CollegeModel, forwarding each refresh, loadMore,
 * visibility, release and college change to every child in the order they were added. All children
 * share the one load callback, which also receives this group's own failure reports. The child
 * list is fixed in init: four models always, plus landmark and topic models when the boolean
 * resources R.bool.i and R.bool.n are true.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model

import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeLandmarkViewImpl
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeHeaderViewImpl
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeMomentViewImpl
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegePkViewImpl
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeTopicViewImpl
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeTopUsersViewImpl
import com.zaltatro.common.utils.NetworkUtils

class CollegeLoaderGroup(loadCallback: CollegeLoadCallback, context: CollegeHost) : CollegeModel {
    private val children: ArrayList<CollegeModel> = ArrayList()

    private val callback = loadCallback

    override fun refresh() {
        // When checkNetworkAndToast returns true, no child is refreshed: all children are released
        // and one failure is reported with view type 1 and Integer.MIN_VALUE as the code.
        if (NetworkUtils.checkNetworkAndToast()) {
            release()
            callback.onFailure(getViewType(), Integer.MIN_VALUE)
        } else {
            children.forEach { it.refresh() }
        }
    }

    override fun loadMore() {
        // Same check as refresh, but children are not released here, so content already loaded
        // stays in place.
        if (NetworkUtils.checkNetworkAndToast()) {
            callback.onFailure(getViewType(), Integer.MIN_VALUE)
        } else {
            children.forEach { it.loadMore() }
        }
    }

    override fun setVisible(visible: Boolean) {
        children.forEach { it.setVisible(visible) }
    }

    override fun release() {
        children.forEach { it.release() }
    }

    override fun setCollege(college: String?) {
        children.forEach { it.setCollege(college) }
    }

    /**
     * Only used as the view type in this group's failure reports.
     */
    fun getViewType(): Int = 1

    /**
     * Runs after the children property initializer, so the list exists; adding order sets the
     * order in which every forwarded call reaches the children.
     */
    init {
        children.add(BrandModel(loadCallback, CollegeHeaderViewImpl(context)))
        children.add(RankModel(loadCallback, CollegeTopUsersViewImpl(context)))
        children.add(PKActivityModel(loadCallback, CollegePkViewImpl(context)))
        children.add(MomentListModel(loadCallback, CollegeMomentViewImpl(context)))
        if (context.contentView.context.resources.getBoolean(R.bool.i))
            children.add(LandMarkModel(loadCallback, CollegeLandmarkViewImpl(context)))
        if (context.contentView.context.resources.getBoolean(R.bool.n))
            children.add(CollegeTopicPresenter(loadCallback, CollegeTopicViewImpl(context)))
    }
}
