/*
 * Appends a LoadingFooter to the list and uses the footer's state as a gate for paging. Only an
 * Idle footer lets onScroll start a fetch, and the footer is switched to Loading before the
 * listener runs. Repeated scroll callbacks therefore cannot start a second load until setState
 * moves the footer back to Idle.
 */
package com.calterel.chargingpile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a LoadingFooter; scrolling to the last row while the footer is Idle sets it to
 * Loading and asks the OnLoadNextListener for the next page.
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

    private LoadingFooter mLoadingFooter;
    private OnLoadNextListener mLoadNextListener;

    public interface OnLoadNextListener {
        void onLoadNext();
    }

    public PageListView(Context context) {
        super(context);
        init(context);
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The footer is added at construction, and the list registers itself as its own scroll
     * listener. A later setOnScrollListener call would replace the list as that listener and stop
     * this paging logic.
     */
    private void init(Context context) {
        mLoadingFooter = new LoadingFooter(context);
        addFooterView(mLoadingFooter.getView());
        setOnScrollListener(this);
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        mLoadNextListener = listener;
    }

    public void setState(LoadingFooter.State state) {
        mLoadingFooter.setState(state);
    }

    public LoadingFooter getLoadingFooter() {
        return mLoadingFooter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing happens without a listener or while the footer is in any state other than Idle,
        // such as Loading or TheEnd.
        if (mLoadNextListener == null || mLoadingFooter.getState() != LoadingFooter.State.Idle) {
            return;
        }
        // 只有页脚（列表还没有数据）时不加载
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Example: 15 rows plus the footer give totalItemCount 16, which exceeds 1 with no
            // header. Once the first visible position plus the visible count reaches 16, the
            // footer turns Loading and only then is onLoadNext called.
            mLoadingFooter.setState(LoadingFooter.State.Loading);
            mLoadNextListener.onLoadNext();
        }
    }
}
