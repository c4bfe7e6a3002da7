/*
 * Fires a load-more callback when a scroll that was moving down comes to rest with the last
 * adapter position visible and load-more switched on. onScrolled records the direction of the
 * latest movement, and onScrollStateChanged checks it once scrolling stops.
 */
package com.tencent.fit.ccm.widget.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

  /**
   * Defaults to false, so nothing is requested until setLoadMoreEnabled(true) is called.
   */
  private boolean loadMoreEnabled;
  private RecyclerViewWrapper.OnLoadMoreListener loadMoreListener;
  private boolean isScrolling = false;

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

    // With LoadMoreAdapter the last position is the footer, so this means the footer is on screen.
    // The cast above requires a LinearLayoutManager.
    if (newState == RecyclerView.SCROLL_STATE_IDLE
        && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
        && isScrolling
        && loadMoreEnabled) {
      if (loadMoreListener != null) {
        loadMoreListener.onLoadMore();
      }
    }
  }


  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    // Only the latest delta counts: a final upward movement clears the flag, so settling at the
    // bottom after scrolling up does not trigger loading.
    isScrolling = dy > 0;
  }

  public void setLoadMoreListener(RecyclerViewWrapper.OnLoadMoreListener listener) {
    this.loadMoreListener = listener;
  }


  public void setLoadMoreEnabled(boolean enable) {
    loadMoreEnabled = enable;
  }

}
