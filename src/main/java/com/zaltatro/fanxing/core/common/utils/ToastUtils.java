/*
 * Shows short messages through one app-wide Toast built on the application context and reused, so
 * a new message replaces the current one instead of stacking. Every public helper goes through
 * makeToast or makeToastWithOffset to buildToast, and the resource variants look up the string
 * first. On the main thread buildToast restyles and shows the toast and returns it; from any other
 * thread it posts the work to the main thread and returns null.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class ToastUtils {

	/**
	 * Shared by every call; only buildToast uses it, and both of its paths reach it on the main
	 * thread.
	 */
	private static Toast toast = null;

	/**
	 * Created lazily on first use with empty text; later calls change its text, duration and
	 * gravity.
	 */
	public static Toast getToast() {
		if (toast == null) {
			toast = Toast.makeText(FxApplication.appContext, "", Toast.LENGTH_SHORT);
		}
		return toast;
	}

	public static Toast makeText(Context context, CharSequence msg) {
		return makeToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, int resId) {
		return makeTextForResource(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast makeTextWithGravity(Context context, CharSequence msg,
			int gravity) {
		return makeToastWithOffset(context, msg, Toast.LENGTH_SHORT, gravity, 0, 0);
	}

	public static Toast makeTextWithGravity(Context context, int resId,
			int gravity) {
		return makeToastForResource(context, resId, Toast.LENGTH_SHORT, gravity, 0, 0);
	}

	public static Toast makeLongText(Context context, CharSequence msg) {
		return makeToast(context, msg, Toast.LENGTH_LONG);
	}

	public static Toast makeLongText(Context context, int resId) {
		return makeTextForResource(context, resId, Toast.LENGTH_LONG);
	}

	public static Toast makeLongTextWithGravity(Context context,
			CharSequence msg, int gravity) {
		return makeToastWithOffset(context, msg, Toast.LENGTH_LONG, gravity, 0, 0);
	}

	/**
	 * A null context gives null before getString is reached.
	 */
	public static Toast makeTextForResource(Context context, int resId,
			int duration) {
		if (context == null)
			return null;
		String text = context.getString(resId);
		return makeToast(context, text, duration);
	}

	/**
	 * Same as makeText.
	 */
	public static Toast show(Context context, CharSequence msg) {
		return makeText(context, msg);
	}

	/**
	 * Uses the application context, so it works without an Activity; the Toast is not returned.
	 */
	public static void showShort(String toastString) {
		makeToast(FxApplication.appContext, toastString, Toast.LENGTH_SHORT);
	}

	public static void showLong(String toastString) {
		makeToast(FxApplication.appContext, toastString, Toast.LENGTH_LONG);
	}

	public static Toast makeToast(Context context, CharSequence text,
			int duration) {
		return makeToastWithOffset(context, text, duration, Gravity.NO_GRAVITY, 0,
				0);
	}

	private static Toast makeToastForResource(Context context, int resId,
			int duration, int gravity, int offsetX, int offsetY) {
		String text = context.getString(resId);
		return makeToastWithOffset(context, text, duration, gravity, offsetX,
				offsetY);
	}

	private static Toast makeToastWithOffset(Context context, CharSequence text,
			int duration, int gravity, int offsetX, int offsetY) {
		// Fixed at 0, so every toast built through here takes the transparent-background styling
		// branch in buildToast.
		int bgResId = 0;
		return buildToast(context, text, duration, gravity, offsetX, offsetY,
				bgResId);
	}

	/**
	 * getView is deprecated, which the annotation silences.
	 */
	@SuppressWarnings("deprecation")
	private static Toast buildToast(final Context context,
			final CharSequence text, final int duration, final int gravity,
			final int offsetX, final int offsetY, final int bgResId) {
		if (context == null) {
			return null;
		} else {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				Toast toast = getToast();
				toast.setText(text);
				toast.setDuration(duration);
				// Every gravity, NO_GRAVITY included, is applied with the offsets.
				toast.setGravity(gravity, offsetX, offsetY);
				if (bgResId != 0) {
					toast.getView().setBackgroundResource(bgResId);
				} else {
					// The toast root becomes transparent, and its first child, when it is a
					// TextView, gets white 15 dp text, left alignment, at most two lines, a width
					// capped at 230 sp converted to pixels, and the ls drawable as its own
					// background.
					toast.getView().setBackground(
							new ColorDrawable(0x00000000));
					if (toast.getView() instanceof ViewGroup) {
						View childView = ((ViewGroup) toast.getView())
								.getChildAt(0);
						if (childView instanceof TextView) {
							TextView messageTest = (TextView) childView;
							messageTest.setTextColor(0xFFFFFFFF);
							messageTest.setGravity(Gravity.LEFT);
							messageTest.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
									15);
							messageTest
									.setMaxLines(2);
							messageTest
									.setMaxWidth(AndroidUtils
											.spToPx(FxApplication.appContext,
													230.0F));
							messageTest
									.setBackgroundResource(R.drawable.ls);
						}
					}
				}
				toast.show();
				return toast;
			} else {
				// This path sets only text, duration, gravity and a nonzero background; because
				// the Toast is shared, it keeps any styling that an earlier main-thread call
				// applied.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast toast = getToast();
						toast.setText(text);
						toast.setDuration(duration);
						toast.setGravity(gravity, offsetX, offsetY);
						if (bgResId != 0) {
							toast.getView().setBackgroundResource(bgResId);
						}
						toast.show();
					}
				});
			}
		}
		// Reached only from the posted path, where the Toast has not been shown yet.
		return null;
	}
}
