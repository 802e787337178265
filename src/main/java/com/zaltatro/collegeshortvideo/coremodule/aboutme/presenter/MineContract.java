/*
 * Declares the contract between a profile presenter and its view. The view receives the presenter
 * through setPresenter from DataCallback and asks it to load. The loaded entity comes back through
 * onHomeLoaded, and a failure comes back through showError.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideo.common.frame.DataCallback;
import com.zaltatro.shortvideo.common.frame.ViewLifecycle;

/**
 * 个人信息Contract
 */
public interface MineContract {

	interface HomeCallback {
		/**
		 * 个人信息加载完成
		 * @param entity 实体
		 */
		void onHomeLoaded(SVMineHomeEntity entity);
	}

	interface Presenter extends ViewLifecycle {
		/**
		 * True when the profile being shown belongs to the viewer.
		 */
		boolean isSelfPage();
		/** 为 presenter 提供当前需要显示的个人信息的 args */
		Bundle getArgs();
		/** 为 presenter 提供个人信息请求 */
		void loadHome();
		SVMineHomeEntity getHomeEntity();
	}

	/**
	 * view 代理请求
	 */
	interface HomeView extends HomeCallback, DataCallback<Presenter> {
		Context getContext();
		/** 显示个人信息请求失败 */
		void showError(int code, String msg);
	}
}
