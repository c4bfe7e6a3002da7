/*
 * Pull-to-refresh layout that inflates a RecyclerView plus an empty-page container and wires them
 * together. Scroll events reach LoadMoreScrollListener, which calls the internal listener; that
 * listener switches the adapter footer to the loading state and then forwards to the caller's
 * callback. A DataObserver registered on the adapter shows the empty container when the adapter
 * reports no items and hides it otherwise.
 */
package com.tencent.fit.ccm.widget.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.widget.recyclerview.adapter.LoadMoreAdapter;

public class RecyclerViewWrapper extends SwipeRefreshLayout {

  private RecyclerView recyclerView;
  private RecyclerViewWrapper.OnLoadMoreListener loadMoreCallback;
  private LoadMoreAdapter adapter;
  private ViewGroup emptyContainer;
  private DataObserver observer;
  private LoadMoreScrollListener scrollListener;


  public RecyclerViewWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  private void initViews(Context context) {
    // The refresh spinner cycles through these three colours.
    this.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
    LayoutInflater
        .from(context)
        .inflate(R.layout.widget_recyclerview_wrapper, this);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view_internal);
    emptyContainer = (ViewGroup) findViewById(R.id.empty_container);
    scrollListener = new LoadMoreScrollListener();
    // internalLoadMoreListener is set by a field initializer, which Java runs before the
    // constructor body, so it is already non-null when initViews reads it here.
    scrollListener.setLoadMoreListener(internalLoadMoreListener);
    observer = new DataObserver();

    recyclerView.addOnScrollListener(scrollListener);

    // The empty container starts hidden and appears only after the adapter reports a change with
    // zero items.
    hideEmptyView();
  }


  private void hideEmptyView() {
    emptyContainer.setVisibility(GONE);
  }


  public void showEmptyView() {
    //只有调用方设置了空白页面，才显示
    if (emptyContainer.getChildCount() > 0) {
      emptyContainer.setVisibility(VISIBLE);
    }
  }


  public RecyclerView getRecyclerView() {
    return recyclerView;
  }


  /**
   * Registers on the new adapter and then detaches from the previous one, so only the latest
   * adapter drives the empty view.
   */
  public void setAdapter(LoadMoreAdapter adapter) {
    recyclerView.setAdapter(adapter);
    adapter.registerAdapterDataObserver(observer);

    if (this.adapter != null) {
      this.adapter.unregisterAdapterDataObserver(observer);
    }
    this.adapter = adapter;
  }


  /**
   * Replaces any earlier empty layout; the inflated views stay hidden until showEmptyView runs.
   */
  public void setEmptyView(int resource) {
    if (emptyContainer.getChildCount() > 0) {
      emptyContainer.removeAllViews();
    }
    LayoutInflater.from(getContext()).inflate(resource, emptyContainer);
  }


  public void setLayoutManager(RecyclerView.LayoutManager layout) {
    recyclerView.setLayoutManager(layout);
  }


  public void setLoadMoreEnable(boolean enable) {
    scrollListener.setLoadMoreEnabled(enable);
  }

  public void setOnLoadMoreListener(RecyclerViewWrapper.OnLoadMoreListener callback) {
    this.loadMoreCallback = callback;
  }


  /**
   * setEnabled on SwipeRefreshLayout turns the pull-to-refresh gesture on or off; it does not
   * touch load-more.
   */
  public void setRefreshEnable(boolean enable) {
    this.setEnabled(enable);
  }


  private class DataObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Handles only the whole-data-set onChanged callback. LoadMoreAdapter reports 0 only when it
     * has no content, because its footer is added only to a non-empty list.
     */
    @Override
    public void onChanged() {
      super.onChanged();
      //如果是空白，显示空白页面
      if (adapter != null && adapter.getItemCount() == 0) {
        showEmptyView();
      } else {
        hideEmptyView();
      }
    }
  }


  private RecyclerViewWrapper.OnLoadMoreListener internalLoadMoreListener =
      new RecyclerViewWrapper.OnLoadMoreListener() {
    @Override
    public void onLoadMore() {
      // The footer is switched to loading before the caller is told, so the spinner shows while
      // the caller works. Nothing here moves it out of LOADING; that needs another setLoadState
      // call.
      if (adapter != null) {
        adapter.setLoadState(LoadMoreAdapter.LOAD_MORE_LOADING);
      }
      if (loadMoreCallback != null) {
        loadMoreCallback.onLoadMore();
      }
    }
  };


  public interface OnLoadMoreListener {

    void onLoadMore();
  }
}
