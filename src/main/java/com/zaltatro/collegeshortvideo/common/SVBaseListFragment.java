/*
 * Base for paged list screens: subclasses supply the layout manager, adapter and presenter, and
 * this class wires them into a pull-to-refresh layout and a RecyclerView. The presenter drives
 * loading, with one PullRefreshView serving both as the refresh handler and as the scroll
 * listener. Results come back through loadData, showItems and showResult. showItems replaces or
 * appends data and then switches between the list and the empty view, and the loading and empty
 * delegates are touched only while mAttach is set.
 */
package com.zaltatro.collegeshortvideo.common;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract.PresenterContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract.ViewContract;
import com.zaltatro.collegeshortvideo.module.msgcenter.cache.MsgSaveStore;
import com.zaltatro.collegeshortvideo.widget.PullRefreshView;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

import java.util.List;

public abstract class SVBaseListFragment<K> extends DelegateFragment implements ViewContract {

    protected PtrClassicFrameLayout refreshLayout;
    protected RecyclerView recyclerView;

    private ViewHolderAdapter<K, BaseRecyclerAdapter.BaseViewHolder<K>> adapter;
    private RecyclerView.LayoutManager layoutManager;


    protected PresenterContract presenter;
    protected PullRefreshView<PresenterContract> presenterHelper;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((PresenterContract) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance and the layout manager for each view;
        // onViewCreated attaches them, and skips either one if it is null.
        adapter = createAdapter();

        presenter = createPresenter();
        //关联至PullRefreshView
        presenterHelper = new PullRefreshView<>(getActivity(), presenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only when the first page came back with items and the presenter reports isSelf; it then
     * clears the count stored in MsgSaveStore for this list's empty type.
     */
    private void reportEmptyState() {
        if (presenter != null && presenter.isSelf()) {
            MsgSaveStore.clearCount(getEmptyType());
            setEmptyType(getEmptyType());
        }
    }

    protected abstract int getEmptyType();

    private void setEmptyType(int type) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (PtrClassicFrameLayout) findView(view, R.id.y3);
        recyclerView = (RecyclerView) findView(view, R.id.ac);


        //列表布局
        layoutManager = createLayoutManager();
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }

        //适配器
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        //加载下一页监听
        recyclerView.addOnScrollListener(presenterHelper);

        //关联下拉刷新处理
        refreshLayout.setPtrHandler(presenterHelper);

        //主动加载第一页
        loadFirstPage();
    }


    /**
     * 加载第一页
     */
    public void loadFirstPage() {
        if (presenter != null) {
            presenter.loadData(true);
        }
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract ViewHolderAdapter<K, BaseRecyclerAdapter.BaseViewHolder<K>> createAdapter();

    protected abstract PresenterContract createPresenter();


    @Override
    protected boolean isEnableEmptyDelegate() {
        return true;
    }

    @Override
    protected boolean isEnableLoadDelegate() {
        return true;
    }

    public void bindPresenter(PresenterContract presenter) {

    }

    @Override
    public boolean isAttached() {
        return isHostInvalid();
    }

    @Override
    public void addItem(Object item) {

    }

    /**
     * clear true replaces the adapter's data, which is the first page; false appends to it. The
     * empty check runs on the combined data, so an empty later page keeps the list visible when
     * earlier pages had items.
     */
    @Override
    public void showItems(boolean clear, List infos) {
        if (adapter != null) {
            if (clear) {
                adapter.setData(infos);
            } else {
                adapter.addData(infos);
            }

            //更新空状态
            showEmptyState(adapter.isEmpty());
            if (clear && !adapter.isEmpty()) {//第一页且有数据
                reportEmptyState();
            }
        }
    }

    /**
     * The empty view and the refresh layout are shown one at a time: show=true hides the list.
     * Either way the loading indicator is turned off, because an answer has arrived.
     */
    public void showEmptyState(boolean show) {
        if (mAttach) {
            if (isEnableEmptyDelegate()) {
                getEmptyDelegate().setContainerVisible(show);
            }
            if (isEnableLoadDelegate()) {
                getLoadingDelegate().setLoading(false);
            }
            refreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void loadData(boolean start) {
        if (mAttach) {
            if (isEnableEmptyDelegate()) {
                getEmptyDelegate().setContainerVisible(false);
            }
            if (isEnableLoadDelegate()) {
                getLoadingDelegate().setLoading(start);
            }
        }
    }

    @Override
    public boolean isActive() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public void showResult(boolean showEmptyState, int code, String info) {
        ToastUtils.makeToast(getContext(), info, Toast.LENGTH_SHORT);
        if (showEmptyState) {
            showEmptyState(true);
        }
    }
}
