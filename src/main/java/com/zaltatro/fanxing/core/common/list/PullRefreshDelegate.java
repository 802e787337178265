/*
 * Presenter base that ties a SwipeToLoadLayout and a StatusViewHolder to a load the subclass
 * performs through requestData. onViewEvent binds both views, registers this object as the refresh
 * and load-more listener, and replays the last status through restoreState. Pull refresh and
 * refresh lead to requestData, while load more only starts its spinner at this level. Subclasses
 * report results through showContent, showEmptyState, onNoNetwork or onLoadError. currentState
 * records the last status shown so a rebuilt view can show it again, one shared rotate animator
 * spins either the header icon or the load-more icon, and isDataEmpty decides whether a state
 * takes the full screen or leaves the content visible.
 */
package com.zaltatro.fanxing.core.common.list;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.ActivityPresenter;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.swipetoloadlayout.OnLoadMoreListener;
import com.zaltatro.fanxing.core.widget.swipetoloadlayout.OnRefreshListener;
import com.zaltatro.fanxing.core.widget.swipetoloadlayout.SwipeToLoadLayout;

public abstract class PullRefreshDelegate extends ActivityPresenter implements OnRefreshListener, OnLoadMoreListener {
    
	/**
	 * Age in milliseconds after which AbsPageDelegate refreshes a cached first page; it defaults
	 * to 0.
	 */
	protected long cacheTimeout;
    private StatusViewHolder statusView;
	private SwipeToLoadLayout swipeLayout;
    private boolean loadingViewEnabled;
    private boolean pullToRefreshEnabled;
    private ObjectAnimator rotateAnimator;
    private View refreshHeaderContainer;
    private View refreshHeaderView;
    private View loadMoreContainer;
    private View loadMoreView;

    /**
     * 当前页面状态
     * 0 显示加载中
     * 1 第一页在加载中
     * 2 显示内容
     * 3 显示刷新视图
     * 4 加载失败
     * 5 网络未连接
     * 6 数据为空
     */
    private int currentState = 0;
    
    /**
     * Kept so that restoreState can show the same failure text again.
     */
    private String failMessage = null;
    private boolean showHeader = true;
    protected boolean cacheRefreshEnabled = false;
    private boolean initialLoadingEnabled = true;

	/**
	 * Both ids default to the same resource, so the content view and the swipe layout are the same
	 * view unless setNormalViewId or setPullRefreshViewId change them before onViewEvent.
	 */
	private int normalViewId = R.id.y3;
	private int pullRefreshViewId = R.id.y3;
    
    private OnLastItemVisibleListener lastItemVisibleListener;

    public PullRefreshDelegate(Activity activity, boolean loadingViewEnabled, boolean pullToRefreshEnabled) {

        super(activity);
        this.loadingViewEnabled = loadingViewEnabled;
        this.pullToRefreshEnabled = pullToRefreshEnabled;
    }

	public void setPullToRefreshEnabled(boolean pullToRefreshEnabled) {
		this.pullToRefreshEnabled = pullToRefreshEnabled;
	}
	
	
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	/**
	 * swipeLayout is assigned only in onViewEvent, so this method, setRefreshEnabled and
	 * getTargetView throw NullPointerException if called earlier.
	 */
	public void setLoadMoreEnabled(boolean enable) {
		swipeLayout.setLoadMoreEnabled(enable);
	}
	
	/*
     * 刷新动画的执行时间
     */
    private static final int ROTATE_TIME = 800;

	/**
	 * finishLoading posts this 300 ms later to turn both icons back to 0 rotation, detach the
	 * animator and cancel it. The start methods remove it first so that a pending reset does not
	 * stop a new spin.
	 */
	private Runnable resetRotationRunnable = new Runnable() {

		@Override
		public void run() {
			if(loadMoreView != null){
				loadMoreView.setRotation(0);
			}
			
			if(refreshHeaderView != null) {
				refreshHeaderView.setRotation(0);
			}
			
			getRotateAnimator().setTarget(null);
			getRotateAnimator().cancel();
		}
	};

	/**
	 * Created once on first use and shared by both icons. It has no target until a start method
	 * sets one, and it repeats with 800 ms per turn until cancelled.
	 */
	public ObjectAnimator getRotateAnimator(){
		if(rotateAnimator == null){
			rotateAnimator = ObjectAnimator.ofFloat(null, "rotation", 0, 360);
			rotateAnimator.setDuration(ROTATE_TIME);
			rotateAnimator.setInterpolator(new LinearInterpolator());
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		}
		return rotateAnimator;
	}

    protected void startRefreshRotation() {
        
		swipeLayout.removeCallbacks(resetRotationRunnable);
		
    	ObjectAnimator rotateAnimator = getRotateAnimator();
		// Because one animator serves both icons, a running spin is cancelled before it is pointed
		// at the header.
		if (rotateAnimator.isRunning()) {
			rotateAnimator.cancel();
		}
		
    	rotateAnimator.setTarget(this.refreshHeaderView);
		rotateAnimator.start();
	}

    private void startLoadMoreRotation() {
		
    	swipeLayout.removeCallbacks(resetRotationRunnable);
		
    	ObjectAnimator rotateAnimator = getRotateAnimator();
		if  (rotateAnimator.isRunning()) {
			rotateAnimator.cancel();
		}
		rotateAnimator.setTarget(this.loadMoreView);
		rotateAnimator.start();
	}
    
    @Override
    public void onLoadMore() {
		
    	startLoadMoreRotation();
	}

	protected int getLoadMoreStyle() {
		
        return 1;
    }

    @Override
    public void onRefresh() {
        // reloadFirstPage calls refresh(true), which dispatches to any subclass override; in
        // AbsPageDelegate that override drops a duplicate refresh already in flight.
        reloadFirstPage();
        startRefreshRotation();
    }
    
    /**
     * The pull-refresh layout when it is a PtrFrameLayout, else null.
     */
    public PtrFrameLayout getPtrFrameLayout(){
        return swipeLayout instanceof PtrFrameLayout ? (PtrFrameLayout) swipeLayout : null;
    }

    /**
     * Subclasses tell here whether their host can still take results.
     */
    public boolean isActivityAlive() {
        return !isActivityGone();
    }
    
    public void onRefreshEnabledChanged(boolean isEnabled){
        
    }

	@Override
    public void onViewEvent(View parent) {

        super.onViewEvent(parent);
        // The status holder is attached only when loadingViewEnabled is set. Otherwise statusView
        // stays null unless getStatusView creates it, and the state methods only update
        // currentState and the swipe layout.
        if (loadingViewEnabled) {
			statusView = getStatusView();
			View normalView = parent.findViewById(normalViewId);
			statusView.attach(parent, normalView);
			// restoreState runs after attach, which forces the loading view on, so the last known
			// state is applied again; for example, state 2 shows the content again after the view
			// is rebuilt.
			restoreState();
        }
        swipeLayout = (SwipeToLoadLayout) parent.findViewById(pullRefreshViewId);
        if(swipeLayout != null) {
        	if (pullToRefreshEnabled) {
        		swipeLayout.setRefreshEnabled(true);
        		swipeLayout.setOnRefreshListener(this);
        		swipeLayout.setOnLoadMoreListener(this);
        		// The header and load-more containers use the same inner id for their spinning
        		// icons.
        		refreshHeaderContainer = swipeLayout.findViewById(R.id.ap);
        		loadMoreContainer = swipeLayout.findViewById(R.id.an);

        		if(refreshHeaderContainer != null) {
        			refreshHeaderView = refreshHeaderContainer.findViewById(R.id.ao);
        		}
        		if(loadMoreContainer != null) {
        			loadMoreView = loadMoreContainer.findViewById(R.id.ao);
        		}
        		// Subclasses choose the header offset and the load-more style by overriding
        		// getHeaderOffset and getLoadMoreStyle.
        		swipeLayout.setStyle(getHeaderOffset(), getLoadMoreStyle());
        	}else {
        		swipeLayout.setRefreshEnabled(false);
        	}
        }
       
    }
    
    protected View getRefreshHeaderView(){
        return refreshHeaderView;
    }
    
    protected View getRefreshHeaderContainer(){
        return refreshHeaderContainer;
    }
    
    protected int getHeaderOffset(){
        return 0;
    };
 
    public void setPullRefreshViewId(int id){
        this.pullRefreshViewId = id;
    }
    
    public void setNormalViewId(int normalViewId) {
        this.normalViewId = normalViewId;
    }
    
    /**
     * 按当前状态恢复视图
     */
    private void restoreState() {

        // State 1 runs beginFirstPageLoad again, which with data present shows the content and
        // starts the header. State 4 reuses the stored failMessage.
        if (currentState == 0) {
            showLoading();
        } else if (currentState == 2) {
            showContent();
        } else if (currentState == 1) {
            beginFirstPageLoad();
        } else if (currentState == 3) {
            showRefreshState();
        } else if (currentState == 4) {
            showFailState(failMessage);
        } else if (currentState == 5) {
            showNetworkErrorState();
        } else if (currentState == 6) {
            showEmptyState();
        }

    }

    
    /**
     * Creates the holder on first call with the activity as context, which is when its default
     * texts are read.
     */
    public StatusViewHolder getStatusView() {
        
        if (statusView == null) {
            statusView = new StatusViewHolder(activity);
        }
        
        return statusView;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {

        lastItemVisibleListener = listener;
        syncListener();
    }

    private void syncListener() {

    };

    public void setRefreshEnabled(boolean enabled){
        
        swipeLayout.setRefreshEnabled(enabled);
    }
    
    /**
     * 获取下拉布局中的目标view
     */
    public <T extends View> T getTargetView() {
        return (T) swipeLayout.getTargetView();
    }


    /**
     * 刷新数据
     * @param isFromCache 是否是从本地缓存拉取数据
     */
    public void refresh(boolean isFromCache) {
        // canLoad always returns true here; a subclass can override it to block the load.
        if (canLoad()) {
            // Showing the loading state before requestData means a result reported during
            // requestData is not overwritten by it. AbsPageDelegate overrides refresh, so this
            // path runs only for other subclasses.
            beginFirstPageLoad();
            requestData(isFromCache);
        }
    }

    protected abstract void requestData(boolean isFromCache);

    /**
     * 显示没有数据
     */
    protected void showEmptyState() {
        // Each state method records currentState before touching any view and ends with
        // finishLoading, which stops both swipe indicators.
        currentState = 6;
        if (statusView != null) {
            statusView.showEmptyState();
        }
        finishLoading();
    }

    /**
     * 显示没有网络
     */
    protected void showNetworkErrorState() {
        currentState = 5;
        if (statusView != null) {
            statusView.showNetworkErrorState();
        }
        finishLoading();
    }

    /**
     * 显示刷新界面
     */
    protected void showRefreshState() {
        currentState = 3;
        if (statusView != null) {
            // When isDataEmpty is false the content stays visible, but currentState still becomes
            // 3.
            if(isDataEmpty()) {
                statusView.showRefreshState();
            }else {
                statusView.showContent();
            }
        }
        finishLoading();
    }

    protected void showLoadFailed() {
        showFailState((String)null);
    }

    /**
     * 显示加载失败页面，错误内容使用默认传递文案
     */
    protected void showFailState(String failText) {
        // failMessage keeps the argument as given, null included, so restoreState falls back to
        // the default error text again. A null failText takes the holder's error text, and with
        // data on screen only the state is recorded while the content stays.
        failMessage = failText;
        currentState = 4;

        if (statusView != null) {
            if (failText == null) {
                failText = (String) statusView.getErrorText();
            }
            if (isDataEmpty()) {
                statusView.showIconMessage(failText, statusView.getErrorIconRes());
            } else {
                statusView.showContent();
            }
        }
        finishLoading();
    }

    /**
     * 显示loading
     */
    protected void showLoading() {
        currentState = 0;
        if (statusView != null) {
			// With data already on screen, the loading state keeps the content visible.
			// finishLoading still runs, so the swipe spinners stop even in this state.
			if (isDataEmpty()) {
				statusView.showLoading();
			} else {
				statusView.showContent();
			}
        }
        finishLoading();
    }
    
    /**
     * 开始第一分页页加载
     */
    protected void beginFirstPageLoad(){
        // On the isDataEmpty path, showLoading sets currentState to 0, so state 1 remains only
        // when content stays visible.
        currentState = 1;
        if (isDataEmpty()) {
            showLoading();
        } else {
            if (statusView != null){
                statusView.showContent();
            }
            // startRefreshing shows the pull header only when showHeader is set; AbsPageDelegate
            // skips it for pages other than the first.
            startRefreshing();
        }
    }
    
    protected void showContent() {
        currentState = 2;
        if (statusView != null) {
            statusView.showContent();
        }
        finishLoading();
    }

    protected void finishLoading() {
 		if (swipeLayout != null){
 			swipeLayout.setRefreshing(false);
 			swipeLayout.setLoadingMore(false);
 			// The rotation reset is deferred by 300 ms, and a start method called within that time
 			// removes it.
 			swipeLayout.postDelayed(resetRotationRunnable, 300);
 		}
    }

    protected void startRefreshing() {
		if (showHeader && swipeLayout != null) {
			swipeLayout.setRefreshing(true);
		}
    }
    
    public void setLoadingMore(boolean loadingMore) {
        if (swipeLayout != null) {
            swipeLayout.setLoadingMore(loadingMore);
		}
	}

    public void onNoNetwork(){
        finishLoading();

        // With no network, the full-screen refresh view appears when isDataEmpty is true;
        // otherwise a toast shows over the current content.
        if (isDataEmpty()) {
            showRefreshState();
        }else {
            ToastUtils.makeText(activity, activity.getResources().getString(R.string.vw));
        }
    }
    
    public void onLoadError(boolean isFromCache,Integer errorCode, String errorMessage){
        handleLoadError(isFromCache,errorCode, errorMessage, false);
    }
    
    public void handleLoadError(boolean isFromCache, Integer errorCode, String errorMessage, boolean likeNetError) {
        finishLoading();
        
        // A failed cache load moves on with refresh(true). Errors flagged likeNetError only stop
        // the spinners. Codes accepted by isShowServerErrorMessage show the server's error
        // message.
        if (isFromCache){
            refresh(true);
        }else {
            if (isFromCache || likeNetError){
                return;
            }
            
            if (HttpProtocol.ResponseCallback.isShowServerErrorMessage(errorCode)){
                showFailState(errorMessage);
                return;
            }
            
            // Other errors change the screen only when there is no data. With data on screen, the
            // content stays and only the spinners stop.
            if (isDataEmpty()) {
                showLoadFailed();
            }
        }
    }
    
    public boolean canLoad() {
        return true;
    }

    /**
     * 重新获取第一页的数据
     */
    protected void reloadFirstPage() {
        refresh(true);
    }
    
    /**
     * Subclasses report whether the list has no items; every state method uses the answer to
     * choose between a full-screen status and the content.
     */
    protected abstract boolean isDataEmpty();

    public interface OnLastItemVisibleListener {
    }
}
