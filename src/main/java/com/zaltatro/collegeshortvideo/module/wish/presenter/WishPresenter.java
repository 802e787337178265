/*
 * Fills the wish label list on the publish screen. With type 0 it shows the fixed defaults from
 * WishContract and makes no request. With any other type it shows the cached labels at once, then
 * asks the server and, when the reply is not empty, replaces, saves and shows the new labels. A
 * retry state appears only while the shared cache is still empty, so cached labels stay on screen
 * after a failed or empty reply.
 */
package com.zaltatro.collegeshortvideo.module.wish.presenter;

import android.content.Context;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.wish.presenter.contract.WishPublishContract;
import com.zaltatro.collegeshortvideo.module.wish.protocol.WishStatusProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.List;

public class WishPresenter implements WishPublishContract.Presenter {
    private WishPublishContract.View2 view;
    /**
     * 0 selects the default labels; any other value takes the server path in refresh.
     */
    private int type;
    private WishStatusProtocol protocol;

    public WishPresenter(WishPublishContract.View2 view, int type) {
        this.view = view;
        this.type = type;
        protocol = new WishStatusProtocol(FxApplication.appContext);
    }

    /**
     * Reads the shared WishContract list, which loadWishes has refilled at the start of the same
     * refresh.
     */
    private boolean isListEmpty() {
        return WishContract.getInstance().getWishes().isEmpty();
    }

    @Override
    public void refresh() {
        view.showLoading();
        if (type == 0) {
            view.showWishes(WishContract.getInstance().getDefaultWishes());
            view.showContent();
        } else {
            WishContract.getInstance().loadWishes();
            if (WishContract.getInstance().getWishes().size() > 0) {
                view.showWishes(WishContract.getInstance().getWishes());
                view.showContent();
            }
            protocol.queryStatus(new HttpProtocol.TypedListCallback<WishEntity>() {
                @Override
                public void onNetworkError() {
                    // Reuses onFail; the code and message are not read there.
                    onFail(404, "网络错误");
                }

                @Override
                public void onFail(Integer failCode, String msg) {
                    if (isListEmpty()) {
                        view.showRetryState(R.drawable.a_r, "加载失败，点击重试", retryListener);
                    }
                }

                @Override
                public void onItems(List<WishEntity> list) {
                    if (list != null && list.size() > 0) {
                        WishContract.getInstance().replaceWishes(list);
                        WishContract.getInstance().saveWishes();
                        view.showWishes(WishContract.getInstance().getWishes());
                        view.showContent();
                    } else if (isListEmpty()) {
                        // An empty reply with no cache shows a retry state with a different image
                        // from the failure case.
                        view.showRetryState(R.drawable.a95, "加载失败，点击重试", retryListener);
                    }
                }
            });
        }

    }

    /**
     * With no connection it only shows a toast; otherwise it reruns refresh, which reloads the
     * cache and queries the server again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context ctx = FxApplication.appContext;
            if (!NetworkUtils.isNetworkConnected(ctx)) {
                ToastUtils.makeText(ctx, ctx.getResources().getString(R.string.vw));
            } else {
                refresh();
            }
        }
    };
}
