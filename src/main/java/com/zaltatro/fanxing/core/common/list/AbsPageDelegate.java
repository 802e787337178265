/*
 * Adds paging on top of PullRefreshDelegate. currentPage is the last page committed by a
 * successful load (or firstPageIndex - 1 after a reset), lastConfirmedPage the page that rollbacks
 * return to, and currentLoadingPage the PageItem in flight. refresh and onLoadMore both go through
 * loadPage, which requests currentPage + 1 by handing a PageItem to the subclass's loadData. The
 * subclass must then report back through onLoadingSuccess, onLoadError or onNoNetwork. Success
 * commits the page and sets hasNextPage from the result size, while the two failure paths roll
 * currentPage back.
 */
package com.zaltatro.fanxing.core.common.list;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

/**
 * 支持分页的列表通用逻辑. 约定: 可能会分多页请求列表数据 第一页加载时显示全屏的loading或加载失败的提示
 * 非第一页加载时尝试刷新或加载更多
 */
public abstract class AbsPageDelegate extends PullRefreshDelegate {

	/**
	 * 当前正在加载的页.
	 */
    private PageItem currentLoadingPage = null;
	/**
	 * Starts true and is set again by every onLoadingSuccess.
	 */
	protected boolean hasNextPage = true;
	protected int currentPage;
	/**
	 * rollbackPage restores currentPage to this value; resetPaging leaves it unchanged.
	 */
	private int lastConfirmedPage;
	
	private final int firstPageIndex;
	
	private final int pageSize;
	
	public void setHasNextPage(boolean hasNextPage) {
	    this.hasNextPage = hasNextPage;
	}


	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            页面容器
	 * @param pageSize
	 *            每页的数量
	 * @param firstPageIndex
	 *            第一页的页码
	 */
	public AbsPageDelegate(Activity activity, int pageSize, int firstPageIndex) {
		// Both the loading view and pull to refresh are enabled for paged lists.
		super(activity, true, true);
		this.firstPageIndex = firstPageIndex;
		this.pageSize = pageSize;
		// Starting one below the first index makes the first loadPage ask for firstPageIndex; for
		// example, firstPageIndex 1 starts currentPage at 0.
		this.currentPage = firstPageIndex - 1;
		this.lastConfirmedPage = currentPage;
	}
	
	/**
	 * 默认每页30条数据，使用自带的加载view，开始加载的页码为1
	 * 
	 * @param activity
	 */
	public AbsPageDelegate(Activity activity) {
		this(activity, 30);
	}

	public AbsPageDelegate(Activity activity, int pageSize) {
		this(activity, pageSize, 1);
	}

	/**
	 * 刷新
	 * <p/>
	 * 连续调用时，如果第一页正在加载，并且时同一个操作行为，则只执行一次.
	 * 示例: 用户连续点击下拉刷新多次,或事件(如: EventBus事件)连续触发多次时
	 */
	@Override
	public void refresh(boolean fromCache) {
	    // A duplicate refresh is skipped while a still-valid first-page load with the same
	    // fromCache flag is in flight. A refresh with a different flag goes ahead, and loadPage
	    // marks the earlier load invalid.
	    if (currentLoadingPage != null && currentLoadingPage.isFirstPage() && !currentLoadingPage.isInvalid() && fromCache == currentLoadingPage.refresh){
	        FxLogger.verbose("AbsPageDelegate", "refresh is loading!");
	        return;
	    }
	    // The reset makes loadPage's nextPage equal firstPageIndex. lastConfirmedPage is not
	    // touched, so after pages 1 to 3 have loaded, a failed refresh rolls currentPage back to
	    // 3.
	    currentPage = firstPageIndex - 1;
		loadPage(fromCache);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		this.currentPage = page;
	}

	public int getPageSize() {
	    return pageSize;
	}

	public int getFirstPageIndex() {
		return firstPageIndex;
	}

	/**
	 * 请求更多的列表数据
	 */
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		loadPage(true);
	}

	public boolean isFirstPage(int page){
	    return firstPageIndex == page;
	}
	
	@Override
	protected final void requestData(boolean isFromCache) {
	    PageItem pageItem = new PageItem(isFromCache, firstPageIndex, pageSize);
	    loadData(pageItem);
	}


	/**
	 * 开启一次分页数据加载
	 * @param isFromCache 分页加载的数据是否来自于缓存 
	 */
	public void loadPage(boolean isFromCache) {
	    if(canLoad()) {
	        // For example, currentPage 2 gives nextPage 3. A still-valid item in flight that
	        // equals the new one drops the request; because equals also compares invalid, an
	        // invalidated item never matches.
	        int nextPage = currentPage + 1;
	        PageItem pageItem = new PageItem(isFromCache, nextPage, pageSize);
	        if(currentLoadingPage != null && !currentLoadingPage.isInvalid() && pageItem.equals(currentLoadingPage) ){
	            FxLogger.debug("AbsPageDelegate", "page is loading!");
	            return;
	        }
	        
	        
	        // A first-page request marks whatever load is in flight, of any page, as invalid
	        // before replacing it as currentLoadingPage.
	        if (nextPage == firstPageIndex && currentLoadingPage != null) {
	            currentLoadingPage.invalid = true;
	        }
	        
	        currentLoadingPage = pageItem;
	        // beginFirstPageLoad shows the full-screen loading view when there is no data, and
	        // otherwise keeps the content and starts the pull header.
	        if (nextPage == firstPageIndex){
	            beginFirstPageLoad();
	        }
	        loadData(pageItem);
	    }
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	/**
	 * 检测列表是否充满了一页
	 * @param size 获取到的数据个数
	 */
	protected boolean isFullPage(int size) {
		// With pageSize 30, a size of 30 or more counts as full and 29 does not. A size of 0 is
		// never full, even when pageSize is 0.
		return size != 0 && size >= pageSize;
	}
	

	protected void setRefreshing(boolean refreshing) {	
		
	}
	
	/**
	 * The committed page comes from currentLoadingPage, not from a parameter. A result that
	 * arrives after a rollback or reset has cleared it is ignored.
	 */
	public void onLoadingSuccess(int size, boolean isFromCache, long updateTime){
	    if (currentLoadingPage == null){
	        FxLogger.debug("AbsPageDelegate", "onLoadingSuccess, mCurrentLoadingPage == -1 ");
	        return;
	    }
	    
	    currentPage = currentLoadingPage.page;
	    lastConfirmedPage = currentPage;
	    
		boolean isFullPage;
		if (!isFullPage(size)) {
			isFullPage = false;
			hasNextPage = false;
		} else {
			isFullPage = true;
			hasNextPage = true;
		}

		currentLoadingPage = null;
		
		finishLoading();

		if (isDataEmpty()) {
			showEmptyState();
		} else {
			showContent();
		}
		
        // A cached first-page result older than cacheTimeout triggers an immediate refresh(true),
        // and the rest of the method is skipped. cacheTimeout defaults to 0, so with
        // cacheRefreshEnabled set, any cached first page triggers this.
        if (isFromCache && cacheRefreshEnabled && System.currentTimeMillis() - updateTime >= cacheTimeout) {
            FxLogger.info("AbsPageDelegate", "--->cache timeout refresh");
            if (currentPage == firstPageIndex) {
                refresh(true);
                return;
            }
        }
		
		// setRefreshing is empty here; subclasses can override it to react to a short page.
		if (!isFullPage) {
			boolean isFirstPage = isFirstPage(currentPage);
			setRefreshing(isFirstPage);
		}
	}
	
	@Override
	public void onNoNetwork() {
	    rollbackPage();
		super.onNoNetwork();
	}
	/**
	 * 回滚页码
	 */
	protected void rollbackPage() {
	    // Clearing currentLoadingPage makes a late onLoadingSuccess for the dropped request return
	    // early.
	    currentLoadingPage = null;
	    currentPage = lastConfirmedPage;	    
	}
	
    @Override
    public void onLoadError(boolean fromCache,Integer errorCode, String errorMessage) {
        rollbackPage();
        super.onLoadError(fromCache,errorCode, errorMessage);
    }
	
    @Override
    protected void startRefreshing() {
        /**不是第一页时，不显示刷新动画时*/
        if (currentLoadingPage == null || currentLoadingPage.isFirstPage()){
            super.startRefreshing();
        } 
    }
    
	@Override
	protected void finishLoading() {
	    super.finishLoading();
	}

	/**
	 * 重置分页逻辑
	 */
	public void resetPaging() {
	    // Unlike refresh, this starts no load and does not touch lastConfirmedPage.
	    currentLoadingPage = null;
		currentPage = firstPageIndex - 1;
	}

	protected abstract void loadData(PageItem pageItem);
	
	/**
	 * 用作分页的实体对象
	 *
	 */
	public class PageItem{
	    
	    /**
	     * Holds the isFromCache flag the item was created with.
	     */
	    boolean refresh;
	    
	    int page;
	    
	    int pageSize;
	    
	    /**
	     * Set only by loadPage, when a newer first-page request replaces this item.
	     */
	    boolean invalid;
	    
	    public PageItem(boolean refresh, int page, int pageSize) {
	        this.refresh = refresh;
	        this.page = page;
	        this.pageSize = pageSize;
        }
	    
	    public boolean isInvalid() {
			return invalid;
		}
	    
        public boolean isRefresh() {
	        return refresh;
	    }

        public int getPage() {
            return page;
        }
        
        public int getPageSize() {
	        return pageSize;
	    }

		public boolean isFirstPage() {
			// Reads firstPageIndex from the enclosing delegate, which is why PageItem is an inner
			// class.
			return page == firstPageIndex; 
		}
		
		@Override
        public boolean equals(Object o) {
		    // Two items are equal only when all four fields match, including invalid.
		    if (o != null && o instanceof PageItem){
		        PageItem pageItem = (PageItem) o;
				if (pageItem.invalid == this.invalid && 
						pageItem.pageSize == this.pageSize && 
						pageItem.page == this.page &&
						pageItem.refresh == this.refresh){
		            return true;
		        }	        
		    }
		    return false;
    
		}
		
		@Override
        public String toString() {
			return "PageItem{refresh=" + refresh + ", page=" + page 
					+ ", pageSize=" + pageSize + ", isInvalid=" + invalid + "}";
        }
	}
	
}
