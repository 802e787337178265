/*
 * Switches an overlay between loading, failed and empty states, each kept in its own ViewStub and
 * inflated only the first time that state is shown. The starting state can come from a layout
 * attribute. TipsHandler messages change it later: each sets viewType, inflates the stub if its
 * views aren't cached yet and leaves only that stub visible. In the failed state, a tap on the
 * whole view calls the retry listener.
 */
package com.zaltatro.college.kugouim.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.college.kugouim.ResourceIds;

/**
 * 四种状态，loading中，failed失败，empty空，隐藏
 */
public class LoadingTipsView extends RelativeLayout implements
		View.OnClickListener {
	
	// 当前显示类型：0为loading，1为失败，2为空。
	int viewType = -1;
	
	// 消息类型。
	private final int MSG_ONE = 1;
	private final int MSG_TWO = 2;
	private final int MSG_THREE = 3;
	/**
	 * handleMessage acts on MSG_LOADING to MSG_HIDE (4 to 7); codes 1 to 3 are matched but change
	 * nothing.
	 */
	private final int MSG_LOADING = 4;
	private final int MSG_FAILED = 5;
	private final int MSG_EMPTY = 6;
	private final int MSG_HIDE = 7;

	/**
	 * Built with the no-argument Handler constructor in initView, so it is bound to the Looper of
	 * the thread that creates this view.
	 */
	private TipsHandler handler;
	
	// loading、失败、空三种状态的ViewStub
	ViewStub loadingStub, failedStub, emptyStub;
	// loading动画
	ListLoadingView1 loadingBar;
	// 失败的文本；空的文本
	TextView failedText, emptyText;
	
	// 重试的事件监听
	public interface LoadingTipsListener {
		public void onRetry();
	}

	private LoadingTipsListener listener;

	public void setLoadingTipsListener(LoadingTipsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The click listener on this view is never removed once set. The viewType check is what
		// stops a tap from retrying after the state moves to loading or empty.
		if (v == this && viewType == 1) {
			if (listener != null) {
				listener.onRetry();
			}
		}
	}

	public LoadingTipsView(Context context) {
		this(context, null);
	}

	public LoadingTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs, 0);
	}

	public LoadingTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, defStyle);
	}

	private void initView(AttributeSet attrs, int defStyle) {
		handler = new TipsHandler();
		LayoutInflater.from(getContext()).inflate(ResourceIds.layout2.im_layout_loadingtips, this);
		// 找到stub入口。
		loadingStub = (ViewStub) findViewById(ResourceIds.id.sg_vs_loading);
		failedStub = (ViewStub) findViewById(ResourceIds.id.sg_vs_loading_failed);
		emptyStub = (ViewStub) findViewById(ResourceIds.id.sg_vs_loadingempty);
		// 从属性中取得显示类型。
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					ResourceIds.styleable.im_loading, defStyle, 0);

			// Without the attribute viewType stays -1, and no stub is inflated until a handler
			// message picks a state.
			viewType = a.getInt(ResourceIds.styleable.im_loading_vtype, -1);
			a.recycle();
		}
		// 进行显示。
		if (viewType >= 0) {
			switch (viewType) {
			case 0:
				// loading State
				showLoading();
				break;
			case 1:
				// failed State
				showFailed();
				break;
			case 2:
				// empty State
				showEmpty();
				break;
			default:
				break;
			}
		}
	}

	private void showLoading() {
		// A ViewStub can be inflated only once; the handler guards against repeat calls by
		// checking whether loadingBar is still null.
		loadingStub.inflate();
		loadingBar = (ListLoadingView1) findViewById(ResourceIds.id.loading_bar);
	}

	private void showFailed() {
		// Nothing happens unless viewType already names this state, so initView and the handler
		// set viewType before calling in.
		if (viewType == 1) {
			failedStub.inflate();
			failedText = (TextView) findViewById(ResourceIds.id.sg_tv_tips);
			this.setOnClickListener(this);
			failedText.setText("加载失败\n请点击屏幕重试");
		}
	}

	private void showEmpty() {
		if (viewType == 2) {
			emptyStub.inflate();
			emptyText = (TextView) findViewById(ResourceIds.id.sg_tv_tipsempty);
			emptyText.setText("加载数据为空");
		}
	}

	class TipsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ONE:
				break;
			case MSG_TWO:
				break;
			case MSG_THREE:
				break;
			case MSG_LOADING:
				viewType = 0;
				if (loadingBar == null) {
					showLoading();
				}
				setVisibility(View.VISIBLE);
				// Once a stub is inflated, its setVisibility applies to the inflated layout; a
				// stub that was never inflated stays uninflated when set GONE.
				loadingStub.setVisibility(View.VISIBLE);
				failedStub.setVisibility(View.GONE);
				emptyStub.setVisibility(View.GONE);
				break;
			case MSG_FAILED:
				// msg.obj must be a String or null; null restores the default failure text.
				String tips = (String) msg.obj;
				viewType = 1;
				if (failedText == null) {
					showFailed();
				}
				if (tips == null) {
					failedText.setText("加载失败\n请点击屏幕重试");
				} else {
					failedText.setText(tips);
				}
				setVisibility(View.VISIBLE);
				loadingStub.setVisibility(View.GONE);
				emptyStub.setVisibility(View.GONE);
				failedStub.setVisibility(View.VISIBLE);
				break;
			case MSG_EMPTY:
				String msgObj = (String) msg.obj;
				viewType = 2;
				if (emptyText == null) {
					showEmpty();
				}
				if (msgObj == null) {
					emptyText.setText("加载数据为空");
				} else {
					emptyText.setText(msgObj);
				}
				setVisibility(View.VISIBLE);
				loadingStub.setVisibility(View.GONE);
				failedStub.setVisibility(View.GONE);
				emptyStub.setVisibility(View.VISIBLE);
				break;
			case MSG_HIDE:
				// Only this view is hidden; viewType and any inflated stubs keep their state for
				// the next message.
				setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

}
