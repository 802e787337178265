/*
 * Shared base for the college section models: it holds the load callback, the view it drives and
 * the current college name, and gives no-op defaults that subclasses override.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model;

import com.zaltatro.collegeshortvideo.module.homepage.college.view.BaseView;

public class BaseCollegeModel<C extends CollegeLoadCallback, V extends BaseView>
            implements CollegeModel {

    protected C callback;
    /**
     * Set by setCollege and read by each subclass's refresh as the request parameter, so
     * setCollege has to run before refresh.
     */
    protected String college;
    protected V view;

    public BaseCollegeModel(C callback, V view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void setCollege(String collegeName) {
        college = collegeName;
    }

    /**
     * The base value 0 matches no CollegePlaceholder id; subclasses return their own.
     */
    public int getType(){
        return 0;
    }

    @Override
    public void release(){

    }
}
