/*
 * Loads the landmark map for the current college through SchoolRequest and tracks whether that
 * college is the signed-in user's own. The landmark list is kept only to decide whether
 * showEmptyState should put the view into its loading state, and it is cleared on every college
 * change and every empty result. Which empty view appears depends on myCollege: the user's own
 * college gets showEmpty, and any other college stays in loading.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.college.common.CollegePlaceholder;
import com.zaltatro.collegeshortvideo.module.homepage.college.protocol.SchoolRequest;
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeLandmarkView;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.List;

/**
 *<地标地图>
 */
public class LandMarkModel extends BaseCollegeModel<CollegeLoadCallback, CollegeLandmarkView> implements CollegeModel{

    private List<LandMarkEntity> landMarks;
    /**
     * True when the current college equals the logged-in user's school; recomputed on each
     * setCollege call and passed to showLandmarks.
     */
    private boolean myCollege = false;

    private HttpProtocol.TypedListCallback<LandMarkEntity> landMarkCallback = new HttpProtocol.TypedListCallback<LandMarkEntity>() {
        @Override
        public void onNetworkError() {
            callback.onFailure(getType(), Integer.MIN_VALUE);
            showEmptyState();
        }

        @Override
        public void onFail(Integer code, String msg) {
            if (code == 20006) {// 暂无数据
                // Dropping the old list makes hasNoData true, so showEmptyState switches the view
                // to loading.
                landMarks = null;
                callback.onEmpty(getType());
                if (myCollege) {
                    view.showEmpty();
                } else {
                    showEmptyState();
                }
            } else {
                callback.onFailure(getType(), code);
                // On other failures any earlier landmarks stay, and showEmptyState acts only if
                // none were loaded.
                showEmptyState();
            }
        }

        @Override
        public void onItems(List<LandMarkEntity> dataList) {
            // A null or empty list is handled exactly like the no-data server code.
            if (dataList != null && dataList.size() > 0) {
                landMarks = dataList;
                callback.onSuccess(getType());
                view.showLandmarks(dataList,myCollege);
            } else {
                landMarks = null;
                callback.onEmpty(getType());
                if (myCollege) {
                    view.showEmpty();
                } else {
                    showEmptyState();
                }
            }
        }
    };

    public LandMarkModel(CollegeLoadCallback callback, CollegeLandmarkView view) {
        super(callback, view);
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void refresh() {
        SchoolRequest protocol = new SchoolRequest(FxApplication.appContext);
        protocol.requestSchool(college, landMarkCallback);
    }

    private boolean hasNoData() {
        return landMarks == null || landMarks.size() == 0;
    }

    @Override
    public void setCollege(String collegeName) {
        super.setCollege(collegeName);
        // An empty name, a logged-out session, no current user or a different school each leave
        // myCollege false; the name is checked first, so equals is not called on null.
        if (!TextUtils.isEmpty(collegeName)
                    && UserSession.isLoggedIn()
                    && UserSession.getCurrentUser() != null
                    && collegeName.equals(UserSession.getCurrentUser().getSchool())) {
            myCollege = true;
        } else {
            myCollege = false;
        }

        if(DebugLog.debug) {
            DebugLog.infoTag("LandMarkModel","isMyCollege:"+myCollege);
        }
        // Clears the previous college's landmarks so the loading state shows until the new request
        // returns.
        landMarks = null;
        showEmptyState();
    }

    @Override
    public void release() {
        super.release();
        showEmptyState();
    }

    /**
     * Calls the view's showLoading, and only when no landmarks are held.
     */
    private void showEmptyState() {
        if (hasNoData()) {
            view.showLoading();
        }
    }

    @Override
    public int getType(){
        return CollegePlaceholder.LANDMARK_TYPE;
    }

}
