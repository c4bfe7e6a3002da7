/*
 * ListAdapter base that appends one footer row after the content rows and draws that row according
 * to a load state. Item count, view type, holder creation and binding all split on the last
 * position. The footer gets its own layout and holder, and every other position goes to the
 * abstract content methods that subclasses implement. setLoadState stores the state and rebinds
 * only the footer row.
 */
package com.tencent.fit.ccm.widget.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.fit.ccm.R;
import com.tencent.txccm.base.utils.LogUtil;

public abstract class LoadMoreAdapter<T> extends ListAdapter<T, RecyclerView.ViewHolder> {

  /**
   * Integer.MAX_VALUE keeps the footer type apart from content types, so getContentItemViewType
   * must never return it.
   */
  private static final int TYPE_LOADMORE = Integer.MAX_VALUE;
  //初始状态是初始加载，而不是加载更多
  public static final int LOAD_MORE_INITIAL = 2;
  public static final int LOAD_MORE_LOADING = 1;
  public static final int LOAD_MORE_COMPLETE = 3;
  public static final int LOAD_MORE_ERROR = 4;

  private int loadState = LOAD_MORE_INITIAL;


  public LoadMoreAdapter(DiffUtil.ItemCallback<T> diffCallback) {
    super(diffCallback);
  }


  /**
   * 如果有Item，总数+1，比如+1的item是Footer
   */
  @Override
  public int getItemCount() {
    // Example: 5 content items give 6, with the footer at position 5. An empty list gives 0, so an
    // empty list never shows a lone footer.
    return super.getItemCount() > 0 ? super.getItemCount() + 1 : 0;
  }


  @Override
  public int getItemViewType(int position) {
    //最后的footer
    if (position + 1 == getItemCount() && getItemCount() != 0) {
      return TYPE_LOADMORE;
    }
    // The footer is always last, so content positions equal ListAdapter positions and are passed
    // to the content methods unchanged.
    return getContentItemViewType(position);
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_LOADMORE) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.widget_recyclerview_footer, parent, false);
      return new LoadMoreViewHolder(itemView);
    } else {
      return onCreateContentViewHolder(parent, viewType);
    }
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    LogUtil
        .enqueueWrite("loadmore", "holder type:" + holder + ",position:" + position);
    if (holder instanceof LoadMoreViewHolder) {
      LoadMoreViewHolder loadHolder = (LoadMoreViewHolder) holder;
      // A recycled footer holder keeps its old visibilities, so every known state sets all four
      // views. An unknown state leaves them as the previous bind left them.
      switch (loadState) {
        case LOAD_MORE_LOADING://正在加载
          loadHolder.progressBar.setVisibility(View.VISIBLE);
          loadHolder.loadingText.setVisibility(View.VISIBLE);
          loadHolder.endView.setVisibility(View.GONE);
          loadHolder.errorView.setVisibility(View.GONE);
          break;
        case LOAD_MORE_COMPLETE://数据加载完毕
          loadHolder.progressBar.setVisibility(View.GONE);
          loadHolder.loadingText.setVisibility(View.GONE);
          loadHolder.endView.setVisibility(View.VISIBLE);
          loadHolder.errorView.setVisibility(View.GONE);
          break;
        case LOAD_MORE_ERROR://加载错误
          loadHolder.progressBar.setVisibility(View.GONE);
          loadHolder.loadingText.setVisibility(View.GONE);
          loadHolder.endView.setVisibility(View.GONE);
          loadHolder.errorView.setVisibility(View.VISIBLE);
          break;
        // INVISIBLE rather than GONE keeps the progress bar and text taking up layout space, so
        // the footer keeps its size when it switches to loading.
        case LOAD_MORE_INITIAL:
          //初始加载，不显示加载更多的进度条和文本
          loadHolder.progressBar.setVisibility(View.INVISIBLE);
          loadHolder.loadingText.setVisibility(View.INVISIBLE);
          loadHolder.endView.setVisibility(View.GONE);
          loadHolder.errorView.setVisibility(View.GONE);
          break;
        default:
          break;
      }
    } else {
      onBindContentViewHolder(holder, position);
    }
  }


  protected abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);


  protected abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);


  protected abstract int getContentItemViewType(int pos);


  public void setLoadState(int loadState) {
    this.loadState = loadState;
    // The footer sits at count - 1; for example, 5 items give a count of 6 and position 5 is
    // rebound. With no content the count is 0 and position 0 is notified.
    int position = getItemCount() > 0 ? getItemCount() - 1 : 0;
    notifyItemChanged(position);
  }


  /**
   * Looks up the four footer views once by id. onBindViewHolder uses each of them without null
   * checks, so the footer layout must contain all four ids.
   */
  private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    View progressBar;
    View loadingText;
    View endView;
    View errorView;


    LoadMoreViewHolder(View itemView) {
      super(itemView);
      progressBar = itemView.findViewById(R.id.pb_loading);
      loadingText = itemView.findViewById(R.id.tv_loading);
      endView = itemView.findViewById(R.id.ll_end);
      errorView = itemView.findViewById(R.id.ll_error);
    }
  }
}
