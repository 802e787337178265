/*
 * Loads the college brand header. refresh asks CollegeDetailRequest for the current college, and
 * the typed callback routes the result to the load callback and the header view. setCollege shows
 * the name at once, so the header is not blank while the request runs.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.college.common.CollegePlaceholder;
import com.zaltatro.collegeshortvideo.module.homepage.college.entity.CollegeBrand;
import com.zaltatro.collegeshortvideo.module.homepage.college.protocol.CollegeDetailRequest;
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeHeaderView;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 *<校园品牌>
 */
public class BrandModel extends BaseCollegeModel<CollegeLoadCallback, CollegeHeaderView> {

    private HttpProtocol.TypedObjectCallback<CollegeBrand> brandCallback = new HttpProtocol.TypedObjectCallback<CollegeBrand>() {
        @Override
        public void onObject(CollegeBrand brand) {
            // A null body or a brand with all fields empty is reported as empty, not as a failure,
            // and the view is left as it was.
            if(brand == null || brand.isIllegal()) {
                callback.onEmpty(getType());
            }else{
                // Replaces the server's school name with the name this model requested, so the
                // header shows the same string that was passed to setCollege.
                brand.school = college;
                callback.onSuccess(getType());
                view.showBrand(brand);
            }
        }

        @Override
        public void onNetworkError() {
            // Network errors carry Integer.MIN_VALUE as the code, as in the other section models.
            callback.onFailure(getType(), Integer.MIN_VALUE);
        }

        @Override
        public void onFail(Integer code, String msg) {
            if (code == 20006) {// 暂无此高校
                callback.onEmpty(getType());
                // Keeps showing the bare college name when the server has no record of the
                // college.
                view.showCollegeName(college);
            } else {
                callback.onFailure(getType(), code);
            }
        }
    };

    public BrandModel(CollegeLoadCallback callback, CollegeHeaderView view) {
        super(callback, view);
    }

    @Override
    public int getType() {
        return CollegePlaceholder.BRAND_TYPE;
    }

    @Override
    public void setCollege(String collegeName) {
        super.setCollege(collegeName);
        view.showCollegeName(collegeName);
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void refresh() {
        // A new request object is built on every refresh.
        CollegeDetailRequest protocol = new CollegeDetailRequest(FxApplication.appContext);
        protocol.requestCollege(college, brandCallback);
    }
}
