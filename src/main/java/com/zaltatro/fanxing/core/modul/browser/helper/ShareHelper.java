/*
 * Builds and runs the share menu for a browser page. requestShareConfig runs script that passes
 * the page's share configuration, with a fresh token, to the "fxshare" interface. It also arms a
 * 300 ms timeout that shows the default menu. showShareDialog fills a bottom dialog from the
 * page's shareList or from the default share tasks. A chosen item goes through shareItem, which
 * picks a picture (the app-set bitmap, a loaded image URL, the page favicon or a bundled
 * drawable), and then through buildAndShare, which fills a ShareBuilder and hands its bundle to
 * the task. shareDone lets the dismiss listener tell a share from a cancelled menu.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.share.ShareBuilder;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.core.task.Task;
import com.zaltatro.shortvideo.core.task.TaskManager;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页分享工具类
 *
 */
public class ShareHelper {
	/**
	 * Position i pairs with shareTypes[i], e.g. onShareQQ with type 1, so both arrays must keep
	 * the same order and length.
	 */
	private static final String[] shareMethodNames = new String[] {
		"onShareWechat",
		"onShareTimeline",
		"onShareQQ",
		"onShareQzone",
		"onShareSina"
	};
	private static final int[] shareTypes = new int[] {
		3,
		4,
		1,
		2,
		5,
	};


	private BrowserHost hostController;
	private Activity activity;

	/** 加载分享图片时的等待框 */
	private Dialog loadingDialog = null;
	/** 用于在当前页的window里区分javascript分享回调方法的唯一ID */
	private String shareToken = null;
	/** 用于延时显示分享菜单 */
	private Handler handler = new Handler();
	/** 分享状态，用于区分分享动作是成功完成还是被取消的 */
	private boolean shareDone = false;
	/**
	 * Supplies share tasks by type; when it is null or not ready, both the menu and the config
	 * request do nothing.
	 */
	private TaskManager shareManager;

	/**
	 * Runs when the delay set in requestShareConfig elapses without being cancelled.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			shareToken = null;
			showShareDialog(null);// 超时后显示默认的分享菜单
		}
	};


	public ShareHelper(BrowserHost controller) {
		hostController = controller;
		activity = hostController.getHostActivity();

		shareManager = SdkFacade.getActivityDelegate(activity);
		WebView webView = hostController.getWebView();
		if (webView != null) {
			webView.addJavascriptInterface(new JavaWebShare(), "fxshare");// 所有网页都可查用分享的JSInterface
		}
	}


	/** 请求分享数据 */
	public void requestShareConfig() {
		if (shareManager == null || !shareManager.isReady()) {
			return;
		}

		// 重新请求js里的分享数据
		WebView webView = hostController.getWebView();
		if (webView == null) {
			return;
		}

		// 清空程序设置的分享图
		shareImage = null;
		String url = webView.getUrl();
		shareToken = UUID.randomUUID().toString();// 重新放一个唯一ID，方便回调js拿数据

		// 正处在公众号的链接
		if (url.startsWith("http://mp.weixin.qq.com") || url.startsWith("https://mp.weixin.qq.com")) {
			// Reads the article page's own global variables and passes them, serialised as JSON
			// together with the token, to the interface's callbackmp method.
			webView.loadUrl("javascript:window.fxshare.callbackmp(JSON.stringify({\"title\":msg_title.toString(),"
					+ "\"desc\":msg_desc.toString(),\"link\":msg_link.toString(),\"image\":msg_cdn_url.toString()})," + "\"" + shareToken + "\")");
		} else {// 查询页面js里的fxShareConfig对象，并返回出来
			// fxShareConfig must be a page global; if it is absent the script throws, and no
			// callback is made.
			webView.loadUrl("javascript:window.fxshare.callbackshare(JSON.stringify(fxShareConfig),\"" + shareToken + "\")");
		}

		// Cancelling first keeps at most one timeout pending when the config is requested
		// repeatedly.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 300);
	}


	@SuppressLint("JavascriptInterface")
	public class JavaWebShare implements Parcelable {
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}


	/**
	 * 根据js里分享方法名取对应的分享项
	 */
	private Task findShareItem(String shareKey) {
		// Returns null for an unknown name or when the manager has no task of the mapped type;
		// e.g. "onShareQzone" is index 3 and asks for type 2.
		Task task = null;
		for (int i = 0; i < shareMethodNames.length; i++) {
			String name = shareMethodNames[i];
			if (name.equals(shareKey)) {
				int type = shareTypes[i];
				task = shareManager.getItem(type);// 取对应的分享项
				break;
			}
		}
		return task;
	}

	/** 程序动态处理图片分享图 */
	private Bitmap shareImage;
	private String shareImageUrl;

	/**
	 * The menu is shown at once, and this bitmap takes precedence in every later share until
	 * requestShareConfig clears it.
	 */
	public void setShareImage(Bitmap bmp, String shareImageUrl) {
		shareImage = bmp;
		this.shareImageUrl = shareImageUrl;
		showShareDialog(null);
	}

	/**
	 * 显示分享菜单
	 * @param shareElement 分享配置，可为null
	 */
	public void showShareDialog(JSONObject shareElement) {
		if (shareManager == null || !shareManager.isReady()) {
			return;
		}

		// Reset for each new menu, so a dismissal counts as cancelled unless a share sets it
		// first.
		shareDone = false;
		int screenW = AndroidUtils.getScreenWidth(activity);
		final Dialog dialog = new Dialog(activity, R.style.d6);
		View contentView = activity.getLayoutInflater().inflate(R.layout.fp, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contentView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Message code 9 tells the host that the menu closed without a share.
				if (!shareDone) {
					Message msg = Message.obtain();
					msg.what = 9;
					hostController.sendMessage(msg);// 未分享就关闭菜单时通知宿主
				}
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = screenW;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		// 取消按钮
		contentView.findViewById(R.id.a3_).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		GridLayout gridLayout = (GridLayout) contentView.findViewById(R.id.a39);
		// Every cell gets an equal share of the screen width. For example, 1080 px over 4 columns
		// gives 270 px, including 5 dp margins on each side.
		int itemW = screenW / gridLayout.getColumnCount();
		// Records whether the page config produced any item; if none did, the default list is
		// shown instead.
		boolean isshow = false;

		if (shareElement != null) {
			// 查询对应的哪些分享项
			JSONArray shareList = shareElement.optJSONArray("shareList");
			if (shareList != null) {
				// Keys are taken in shareList order, and each must also exist as an object on
				// shareElement; e.g. ["onShareQQ"] plus an onShareQQ object adds the type 1 task
				// with that object as its config.
				for (int i = 0; i < shareList.length(); i++) {
					String shareKey = shareList.optString(i);
					if(!TextUtils.isEmpty(shareKey)) {
						JSONObject shareConfig = shareElement.optJSONObject(shareKey);
						if(shareConfig != null) {
							Task task = findShareItem(shareKey);
							if(task != null) {
								isshow = true;
								addShareItemView(dialog, gridLayout, itemW, task, shareConfig);
							}
						}
					}
				}
			}
		}

		if (!isshow) {
			// Default items carry no config, so the link, title and image fall back to the page
			// values in buildAndShare.
			List<Task> items = shareManager.getItemsByIds(
				3,
				4,
				1,
				2,
				5);

			// 开始添加每一个分享项到布局中
			for (final Task item : items) {
				// 有程序设置的分享图时跳过类型为2的分享项
				if(shareImage != null && item.getVersion() == 2) {
					continue;
				}

				addShareItemView(dialog, gridLayout, itemW, item, null);
			}
		}

		// 显示菜单
		dialog.show();
	}

	private void addShareItemView(final Dialog dialog, GridLayout gridLayout, int itemW, final Task item, final JSONObject config) {
		View itemView = activity.getLayoutInflater().inflate(R.layout.en, gridLayout, false);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ClickDelayHelper.allowClick()) {
					shareItem(dialog, config, item);
				}
			}
		});

		ImageView imageIconView = (ImageView) itemView.findViewById(R.id.y6);
		TextView textLabelView = (TextView) itemView.findViewById(R.id.y7);
		imageIconView.setImageResource(item.getId());
		textLabelView.setText(item.getName());

		// The 5 dp side margins are subtracted from the cell width; e.g. at density 3 the margin
		// is 15 px, so a 270 px cell holds a 240 px item.
		int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemW - 2 * leftMargin, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		params.leftMargin = leftMargin;
		params.rightMargin = leftMargin;
		gridLayout.addView(itemView, params);
	}


	/**
	 * 构建并真正进行分享
	 *
	 * @param item
	 * @param imageBmp
	 */
	private void buildAndShare(Task item, JSONObject config, String thumbUrl, Bitmap imageBmp) {
		WebView webView = hostController.getWebView();
		// Nothing is shared without a WebView, because the link and title fallbacks come from it.
		if (webView == null) {
			return;
		}

		String sharedUrl = null;
		String sharedTitle = null;
		String sharedDesc = null;
		ShareBuilder builder = ShareBuilder.create();

		if (config != null) {
			try {
				// Each field is read separately, so a missing key empties only that field;
				// Html.fromHtml turns entities such as &amp; back into plain characters.
				sharedUrl = config.getString("link");
				sharedUrl = Html.fromHtml(sharedUrl).toString();
			} catch (JSONException e) {
			}

			try {
				sharedTitle = config.getString("title");
				sharedTitle = Html.fromHtml(sharedTitle).toString();
			} catch (JSONException e) {
			}

			try {
				sharedDesc = config.getString("desc");
				sharedDesc = Html.fromHtml(sharedDesc).toString();
			} catch (JSONException e) {
			}

			if (config.has("musicLowBandUrl")) {
				try {
					String musicLowBandUrl = config.getString("musicLowBandUrl");
					builder.setMusicLowBandUrl(musicLowBandUrl);
				} catch (JSONException e) {
				}
			}

			if (config.has("videoLowBandUrl")) {
				try {
					String videoLowBandUrl = config.getString("videoLowBandUrl");
					builder.setMusicLowBandUrl(videoLowBandUrl);
				} catch (JSONException e) {
				}
			}

			if (config.has("type")) {
				// The config type set here is overridden by type 2 when an app-set image exists.
				builder.setType(config.optInt("type"));
			}
		}

		// Fallbacks: the page URL for the link, the page title for the title, and the final title
		// for the description.
		if (TextUtils.isEmpty(sharedUrl)) {
			sharedUrl = webView.getUrl();
		}

		if (TextUtils.isEmpty(sharedTitle)) {
			sharedTitle = webView.getTitle();
		}

		if (TextUtils.isEmpty(sharedDesc)) {
			sharedDesc = sharedTitle;
		}

		builder.setUrl(sharedUrl).setTitle(sharedTitle).setDesc(sharedDesc).setImage(imageBmp).setImgUrl(thumbUrl).getBundle();

		// An app-set image overrides the type and thumbnail URL chosen above.
		if (shareImage != null) {
			builder.setType(2).setImgUrl(shareImageUrl);
		}

		// 分享
		item.restoreState(builder.getBundle());
	}


	public void shareFromJson(JSONObject jsonObject) {
		if(jsonObject != null) {
			Task task = null;
			JSONObject shareConfig = null;

			// Only the first name in shareMethodNames order that the JSON contains is used; e.g.
			// an object with both onShareQQ and onShareSina shares through onShareQQ.
			for (String name : shareMethodNames) {
				if(jsonObject.has(name)) {
					task = findShareItem(name);
					shareConfig = jsonObject.optJSONObject(name);
					break;
				}
			}

			if(task != null && shareConfig != null) {
				// A null dialog means no menu is closed and shareDone is left untouched.
				shareItem(null, shareConfig, task);
			}
		}
	}

	/**
	 * 分享行为
	 * @param dialog 弹框
	 * @param config 配置参数
	 * @param item 分享类型
	 */
	private void shareItem(final Dialog dialog, final JSONObject config, final Task item) {
		// Picture priority: the app-set bitmap, then the config or default image URL, then the
		// page favicon, then the bundled drawable.
		if (shareImage != null) {
			buildAndShare(item, config, null, shareImage);

			if(dialog != null) {// 从分享菜单触发时关闭菜单
				shareDone = true;
				dialog.dismiss();
			}
		} else {
			String thumbUrl = null;

			if(config != null) {
				try {
					thumbUrl = config.getString("image");
					thumbUrl = Html.fromHtml(thumbUrl).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (TextUtils.isEmpty(thumbUrl)) {
				thumbUrl = hostController.getDefaultImageUrl();
			}

			// Captured as final for the loader callbacks, which also pass it to the builder as the
			// thumbnail URL.
			final String imgUrl = thumbUrl;
			if (TextUtils.isEmpty(thumbUrl)) {
				WebView webView = hostController.getWebView();
				Bitmap favicon = null;
				if (webView != null) {
					favicon = webView.getFavicon();
				}
				if (favicon == null) {
					favicon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ro);
				}

				buildAndShare(item, config, null, favicon);

				if(dialog != null) {
					shareDone = true;
					dialog.dismiss();
				}
			} else {
				// Each loader callback hides this wait dialog after it finishes.
				showLoading();

				SdkFacade.getImageLoader().loadImage(thumbUrl, new ImageLoadListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, String failReason) {
						// On a failed load the favicon is used even if it is null, and the
						// configured URL is still passed as the thumbnail URL.
						WebView webView = hostController.getWebView();
						if (webView != null) {
							Bitmap favicon = webView.getFavicon();
							buildAndShare(item, config, imgUrl, favicon);

							if(dialog != null) {
								shareDone = true;
								dialog.dismiss();
							}
						} else if (dialog != null) {
							dialog.dismiss();
						}
						hideLoading();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						buildAndShare(item, config, imgUrl, loadedImage);

						if(dialog != null) {
							shareDone = true;
							dialog.dismiss();
						}
						hideLoading();
					}
				});
			}
		}
	}


	/** 显示加载框 */
	private void showLoading() {
		// A loading dialog that exists is shown again if hidden. Otherwise a new one is built
		// from R.string.p3.
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			loadingDialog = DialogUtils.createTipsDialogFromRes(activity, R.string.p3);
		}

	}

	/** 隐藏加载框 */
	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
