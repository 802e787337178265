/*
 * Empty view contract for a college section; it adds nothing to BaseView.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

public interface CollegeSectionView extends BaseView {
}
