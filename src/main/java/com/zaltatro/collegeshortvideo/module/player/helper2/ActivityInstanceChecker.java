/*
 * Counts live, non-finishing activities in the SDK activity stack whose class name equals the
 * given class, and reports whether that count reaches max.
 */
package com.zaltatro.collegeshortvideo.module.player.helper2;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 判断某个 Activity 未结束的实例数是否已达到上限
 */

public class ActivityInstanceChecker {
	 public static boolean isActivityAtLimit(Class clz, int max) {

		  // A max of zero or below never counts as a limit.
		  if (max <= 0) {
				return false;
		  }

		  List<WeakReference<Activity>> weakReferences = SdkFacade.getActivityStack();

		  int count = 0;
		  for (WeakReference<Activity> reference : weakReferences) {
				// Null references and references whose activity was already collected are skipped.
				if (reference == null) {
					 continue;
				}
				Activity activity = reference.get();
				if (activity != null && !activity.isFinishing()) {
					 if (TextUtils.equals(activity.getClass().getName(), clz.getName())) {
						  count++;

						  // Returns as soon as the count reaches max: with max 2 and three
						  // matching activities it returns true at the second match.
						  if (count >= max) {
								return true;
						  }
					 }
				}
		  }
		  return false;
	 }
}
