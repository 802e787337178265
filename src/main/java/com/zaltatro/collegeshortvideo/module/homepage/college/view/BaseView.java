/*
 * Empty marker interface that the college view interfaces here extend.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

public interface BaseView {
}
