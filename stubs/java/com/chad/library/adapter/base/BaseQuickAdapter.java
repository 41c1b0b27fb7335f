/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9's BaseQuickAdapter: a RecyclerView adapter over a
 * list of items, each row inflated from one layout and filled by the subclass's convert. It adds
 * row clicks, a first-appearance animation for rows, and a load-more footer: an extra last row,
 * inflated from the LoadMoreView, that asks the RequestLoadMoreListener for the next page when it
 * is bound, and shows loading / no more data as loadMoreComplete and loadMoreEnd report.
 */
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Row animations for openLoadAnimation(int). */
    public static final int ALPHAIN = 1;
    public static final int SLIDEIN_BOTTOM = 3;

    /** View type of the load-more footer row. */
    public static final int LOADING_VIEW = 0x00000222;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;

    private OnItemClickListener onItemClickListener;

    private boolean openAnimationEnable;
    private int animationType = ALPHAIN;
    private int duration = 300;
    private int notDoAnimationCount;
    private int lastAnimatedPosition = -1;

    private RequestLoadMoreListener requestLoadMoreListener;
    private RecyclerView recyclerView;
    private LoadMoreView loadMoreView;
    private boolean nextLoadEnable;
    private boolean loading;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, new ArrayList<T>());
    }

    /** Fills the row of item. */
    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** The item at position, or null when position is outside the data. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the data with data (kept, not copied); load more starts over. */
    public void setNewData(List<T> data) {
        mData = data;
        if (requestLoadMoreListener != null) {
            nextLoadEnable = true;
            loading = false;
            if (loadMoreView != null)
                loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Appends items after the current data. */
    public void addData(Collection<? extends T> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Animates each row (alpha-in) the first time it appears. */
    public void openLoadAnimation() {
        openAnimationEnable = true;
    }

    /** Animates each row the first time it appears, with ALPHAIN or SLIDEIN_BOTTOM. */
    public void openLoadAnimation(int animationType) {
        openAnimationEnable = true;
        this.animationType = animationType;
    }

    /** Row animation length in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The first count rows appear without animation. */
    public void setNotDoAnimationCount(int count) {
        notDoAnimationCount = count;
    }

    /** Turns load more on: recyclerView is the list showing this adapter. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        requestLoadMoreListener = listener;
        this.recyclerView = recyclerView;
        nextLoadEnable = true;
        loading = false;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /** 1 while the load-more footer row is shown, else 0. */
    public int getLoadMoreViewCount() {
        if (requestLoadMoreListener == null || loadMoreView == null || mData.isEmpty())
            return 0;
        if (!nextLoadEnable && loadMoreView.isLoadEndGone())
            return 0;
        return 1;
    }

    /** The requested page has arrived: the footer is ready to ask for the next one. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0)
            return;
        loading = false;
        nextLoadEnable = true;
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(mData.size());
    }

    /** There is no more data: the footer is removed when gone, else shows its end view. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0)
            return;
        loading = false;
        nextLoadEnable = false;
        loadMoreView.setLoadMoreEndGone(gone);
        if (gone) {
            notifyItemRemoved(mData.size());
        } else {
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
            notifyItemChanged(mData.size());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mData.size() && getLoadMoreViewCount() == 1)
            return LOADING_VIEW;
        return super.getItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == LOADING_VIEW) {
            return createBaseViewHolder(loadMoreView.createView(parent));
        }
        final K holder = createBaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            autoLoadMore();
            loadMoreView.convert(holder);
        } else {
            convert(holder, getItem(position));
        }
    }

    /** Asks the listener for the next page once, when the footer comes into view ready to load. */
    private void autoLoadMore() {
        if (!nextLoadEnable || loading || loadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT)
            return;
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        loading = true;
        // Posted, so the listener may change the adapter without doing it during layout.
        recyclerView.post(() -> requestLoadMoreListener.onLoadMoreRequested());
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == LOADING_VIEW || !openAnimationEnable)
            return;
        int position = holder.getLayoutPosition();
        if (position <= lastAnimatedPosition)
            return;
        lastAnimatedPosition = position;
        if (position < notDoAnimationCount)
            return;
        View view = holder.itemView;
        Animator animator;
        if (animationType == SLIDEIN_BOTTOM) {
            animator = ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0);
            animator.setInterpolator(new DecelerateInterpolator(1.3f));
        } else {
            animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setDuration(duration);
        animator.start();
    }
}
