// Stand-in for SuperRecyclerView (com.malinskiy.superrecyclerview.SuperRecyclerView): a RecyclerView
// inside a SwipeRefreshLayout (pull enabled once a refresh listener is set), with a progress bar for the
// first load and one at the bottom while more items load. The more-listener is asked when the last
// item (or, with setupMoreListener, one of the last max items) shows, once per new list length or
// scroll, and not again until d() or a change of the data. Obfuscated names as the app calls them:
// a() = showProgress, b() = showRecycler, c() = showMoreProgress, d() = hideMoreProgress,
// a(OnItemTouchListener) = addOnItemTouchListener.
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SuperRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout ptrLayout;
    private final RecyclerView recycler;
    private final ProgressBar progress;
    private final ProgressBar moreProgress;
    private OnMoreListener moreListener;
    private int itemsLeftToLoadMore = 1;
    private boolean loadingMore;
    private int countAtLastAsk = -1;

    public SuperRecyclerView(Context context) { this(context, null); }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ptrLayout = new SwipeRefreshLayout(context);
        ptrLayout.setEnabled(false);
        recycler = new RecyclerView(context);
        ptrLayout.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(ptrLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                askMoreIfAtEnd(dy != 0);
            }
        });
    }

    private void askMoreIfAtEnd(boolean scrolled) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (moreListener == null || loadingMore || adapter == null || adapter.getItemCount() == 0
                || !(recycler.getLayoutManager() instanceof LinearLayoutManager)) return;
        int count = adapter.getItemCount();
        int last = ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition();
        if (last < 0 || count - 1 - last >= itemsLeftToLoadMore || (!scrolled && count == countAtLastAsk)) return;
        loadingMore = true;
        countAtLastAsk = count;
        moreProgress.setVisibility(VISIBLE);
        moreListener.onMoreAsked(count, itemsLeftToLoadMore, last);
    }

    public RecyclerView getRecyclerView() { return recycler; }

    public SwipeRefreshLayout getSwipeToRefresh() { return ptrLayout; }

    public void setLayoutManager(RecyclerView.LayoutManager manager) { recycler.setLayoutManager(manager); }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recycler.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadingMore = false;
                moreProgress.setVisibility(GONE);
                b();
            }
        });
        b();
    }

    public RecyclerView.Adapter getAdapter() { return recycler.getAdapter(); }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        ptrLayout.setEnabled(true);
        ptrLayout.setOnRefreshListener(listener);
    }

    public void setRefreshingColorResources(int color1, int color2, int color3, int color4) {
        ptrLayout.setColorSchemeResources(color1, color2, color3, color4);
    }

    public void setRefreshing(boolean refreshing) { ptrLayout.setRefreshing(refreshing); }

    public void setOnMoreListener(OnMoreListener listener) { moreListener = listener; }

    public void setupMoreListener(OnMoreListener listener, int max) {
        moreListener = listener;
        itemsLeftToLoadMore = Math.max(1, max);
    }

    public void removeMoreListener() { moreListener = null; }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) { recycler.addOnScrollListener(listener); }

    public void a(RecyclerView.OnItemTouchListener listener) { recycler.addOnItemTouchListener(listener); }

    /** showProgress: the first load is running. */
    public void a() {
        progress.setVisibility(VISIBLE);
        recycler.setVisibility(INVISIBLE);
    }

    /** showRecycler: the list is there (refreshing stops). */
    public void b() {
        progress.setVisibility(GONE);
        recycler.setVisibility(VISIBLE);
        ptrLayout.setRefreshing(false);
    }

    /** showMoreProgress */
    public void c() { moreProgress.setVisibility(VISIBLE); }

    /** hideMoreProgress: the load of more items is over. */
    public void d() {
        moreProgress.setVisibility(GONE);
        loadingMore = false;
    }
}
