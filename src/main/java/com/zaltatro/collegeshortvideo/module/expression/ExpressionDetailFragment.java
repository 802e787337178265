/*
 * Shows one expression item, either from an entity passed in the arguments or fetched by id. The
 * arguments are read in onCreate before the facade is built, because the facade needs the
 * show-comment flag when it is created. onViewCreated hands the view to the facade and then
 * displays the entity. Displaying means dispatching event 160 with the entity, unless its status
 * marks it as deleted. A missing argument, a bad response or a network failure shows a toast and
 * closes the activity. Lifecycle calls are forwarded to the facade, and onDestroy also cancels any
 * pending request.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.BaseFacade;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.expression.request.ExpressionStatusRequest;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import org.json.JSONObject;

/**
 * Description: 表白详情
 */

public class ExpressionDetailFragment extends BaseFragment implements FacadeHost {
	private static final String TAG = ExpressionDetailFragment.class.getSimpleName();
	private String expressionId;
	private ExpressionEntity expression;
	private BaseFacade presenter;
	private boolean showComment = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseUIActivity) getActivity()).hideActionBar();
		onPrepareData();
		// A facade that already exists is kept. showComment is applied only when the facade is
		// created.
		if (presenter == null) {
			presenter = new ExpressionDetailFacade(this).setShowComment(showComment);
		}
		presenter.onCreate2();
	}

	private void onPrepareData() {
		Bundle args = getArguments();
		if (args != null) {
			expression = (ExpressionEntity) args.getParcelable("expression_data");
			expressionId = args.getString("expression_id");
			showComment = args.getBoolean("show_comment");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ap, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Safe to call here because onCreate has always created presenter by this point.
		presenter.dispatchViewEvent(view.findViewById(R.id.i3));
		// A parcelled entity takes precedence, and the network request is made only when none was
		// passed.
		if (expression != null) {
			showExpression(expression);
		} else if (!TextUtils.isEmpty(expressionId)) {
			requester = new ExpressionStatusRequest(getActivity());
			requester.requestStatus(expressionId, new HttpProtocol.RawStringCallback() {
				@Override
				public void onSuccess(String output) {
					try {
						JSONObject json = new JSONObject(output);
						int status = json.optInt("status");
						JSONObject data = json.optJSONObject("data");
						// Only status 1 with a data object counts as success. Any other outcome,
						// including a null parse result, falls through to the error exit.
						if (status == 1 && data != null) {
							expression = ExpressionEntity.parse(data);
							if (expression != null) {
								showExpression(expression);
								return;
							}
						}
						showMessageAndExit("数据错误");
					} catch (Exception e) {
						DebugLog.errorTag(TAG, "parse expression failed: " + e);
						showMessageAndExit("数据错误");
					}
				}

				@Override
				public void onNetworkError() {
					showMessageAndExit("网络错误");
				}

				@Override
				public void onFail(Integer statusCode, String failMessage) {
					DebugLog.errorTag(TAG, "request expression failed with code:" + statusCode + " message:" + failMessage);
					showMessageAndExit("请求表白信息失败");
				}

			});
		} else {
			showMessageAndExit("数据错误");
		}
	}

	private void showMessageAndExit(String msg) {
		ToastUtils.makeText(getActivity(), msg);
		getActivity().finish();
	}

	private void showExpression(ExpressionEntity expression) {
		// Statuses 3 and 4 end the page with the deleted toast instead of showing the item.
		if (expression.expression_status == 3 || expression.expression_status == 4) {
			ToastUtils.makeText(getActivity(), "表白已删除");
			getActivity().finish();
			return;
		}
		Bundle args = new Bundle();
		args.putParcelable("expression_data", expression);
		// Sends the entity to the facade as event 160, in the same "expression_data" key used for
		// the fragment arguments.
		presenter.dispatchEvent(160, args);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (presenter != null) {
			presenter.onResume2();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (presenter != null) {
			presenter.onPause2();
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		if (presenter != null) {
			presenter.onStop();
		}
	}

	@Override
	protected boolean filterRecordFo() {
		return true;
	}

	@Override
	public Facade getFacade() {
		return presenter;
	}

	@Override
	public void dispatchEvent(int event, Bundle args) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.onDestroy2();
		}
		// Stops a status request that may still be in flight when the fragment is destroyed.
		if (requester != null) {
			requester.cancel();
		}
	}

	private ExpressionStatusRequest requester;

	final static class TitleBarHolder {
		View root;
		View backView;
		TextView titleView;
		View extraView;

		/**
		 * Starts the bar visible but fully transparent, so it can fade in later. R.id.adr is
		 * always hidden, and extraView is hidden unless R.bool.h is true.
		 */
		TitleBarHolder(View root) {
			this.root = root;
			backView = root.findViewById(R.id.adp);
			titleView = (TextView) root.findViewById(R.id.adq);
			titleView.setText("表白");
			root.findViewById(R.id.adr).setVisibility(View.GONE);
			extraView = root.findViewById(R.id.ads);
			if (!root.getResources().getBoolean(R.bool.h)) {
				extraView.setVisibility(View.GONE);
			}
			StatusBarUtils.adjustStatusBarPadding(root.getContext(), this.root.findViewById(R.id.ado));
			this.root.setBackgroundColor(root.getContext().getResources().getColor(R.color.s7));
			this.root.setAlpha(0.f);
			this.root.setVisibility(View.VISIBLE);
		}

		void setFadeProgress(float progress) {
			// Alpha stays 0 up to progress 0.68, then rises as a square, reaching 1 at progress
			// 1.0. For example, progress 0.84 gives (3.125 * 0.16)^2 = 0.25.
			root.setAlpha((float) Math.pow(Math.max(0, 3.125 * (progress - 0.68)), 2));
		}

		TitleBarHolder setBackListener(View.OnClickListener listener) {
			backView.setOnClickListener(listener);
			return this;
		}
	}
}
